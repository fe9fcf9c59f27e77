// Stand-in for the maker's base library com.yc.basis (not served here): ui.fragment.MeBasisFragment.
// Sign-in is the LOCAL stand-in kept in SPUtils.
package com.yc.basis.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.BaseFragment;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.entity.LoginEventEntity;
import com.yc.basis.utils.SPUtils;
import com.yc.crop.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Account page (layout basis_fragment_me). The login button logs out after a confirm when signed
 * in, else calls login(); the member row opens startVipActivity(); the no-ads switch (vipKg) flips
 * SPUtils.setAd for members and opens the member screen for others. setUser and setVipText redraw
 * on every resume and after each LoginEventEntity.
 */
public abstract class MeBasisFragment extends BaseFragment {
    protected ImageView userPhoto, vipKg;
    protected TextView userName, login, vip;

    protected abstract void setUser();

    protected abstract void setVipText();

    protected abstract void login();

    protected abstract void startVipActivity();

    @Override
    protected int setLayout() {
        return R.layout.basis_fragment_me;
    }

    @Override
    protected void initView() {
        userPhoto = (ImageView) findViewById(R.id.basis_me_photo);
        userName = (TextView) findViewById(R.id.basis_me_name);
        login = (TextView) findViewById(R.id.basis_me_login);
        vip = (TextView) findViewById(R.id.basis_me_vip);
        vipKg = (ImageView) findViewById(R.id.basis_me_vip_kg);
    }

    @Override
    protected void initData() {
        login.setOnClickListener(v -> {
            if (!SPUtils.isLogin()) {
                login();
                return;
            }
            CommonDialog dialog = new CommonDialog(getActivity());
            dialog.setDesc("确定要退出登录吗？");
            dialog.setBaseDialogListener(new BaseDialogListener() {
                @Override
                public void ok(Object data) {
                    SPUtils.logout();
                    refresh();
                }
            });
            dialog.myShow();
        });
        vip.setOnClickListener(v -> startVipActivity());
        vipKg.setOnClickListener(v -> {
            if (SPUtils.isVip()) {
                SPUtils.setAd(!SPUtils.getAd());
                setVipText();
            } else {
                startVipActivity();
            }
        });
        refresh();
    }

    protected void refresh() {
        setUser();
        setVipText();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEventEntity event) {
        if (login != null) refresh();
    }

    @Override
    public void baseClick(View v) {
    }
}
