/*
 * Fills the membership screen on top of BasisVipActivity, using inherited fields: the plan list,
 * the selected index, the enabled pay types and the payment listener. A plan is highlighted by
 * setIndex, and payment results go to WeChat or Alipay through typeListener. The expiry text is
 * shown from the stored user at once and shown again after a server refresh or a login event.
 * Leaving the screen, by back arrow or back key, goes through back(), which shows a
 * keep-membership dialog to non-VIP users instead of closing.
 */
package com.yc.crop.ui;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.CommonAdapter;
import com.yc.basis.base.ViewHolder;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.VipKeepDialog;
import com.yc.basis.entity.LoginEventEntity;
import com.yc.basis.entity.User;
import com.yc.basis.entity.VipEntity;
import com.yc.basis.entity.WeChatPayEntity;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.http.response.HttpCommon;
import com.yc.basis.http.response.HttpVip;
import com.yc.basis.ui.BasisVipActivity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.crop.R;
import com.yc.crop.dialog.LoginDialog;
import com.yc.crop.pay.WeChatPay;
import com.yc.crop.pay.ZFBPay;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会员界面
 */
public class VipActivity extends BasisVipActivity {
    private GridView gv;
    private TextView vipName, time;
    private User user;
    /**
     * Shown by back() for non-VIP users; its confirm button closes the screen.
     */
    private VipKeepDialog dialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_vip);
        setTextBlack(false);
        // Every branch, error included, removes the loading layout so the overlay does not stay
        // after a payment attempt ends.
        typeListener = new HttpVip.PayTypeListener() {
            @Override
            public void weChat(WeChatPayEntity entity) {
                WeChatPay.pay(VipActivity.this, entity);
                removeLoadLayout();
            }

            @Override
            public void aliPay(String url) {
                ZFBPay.startAlipay(VipActivity.this, url);
                removeLoadLayout();
            }

            @Override
            public void error() {
                removeLoadLayout();
            }
        };
        vipName = findViewById(R.id.tv_vip_name);
        time = findViewById(R.id.tv_vip_time);
        // These are inherited fields, set here from this screen's own layout.
        zfbZf = findViewById(R.id.tv_vip_zfb);
        wxZf = findViewById(R.id.tv_vip_wx);
        wxZfLayout = findViewById(R.id.fl_vip_wx);
        zfbZfLayout = findViewById(R.id.fl_vip_zfb);
        gv = findViewById(R.id.gv_vip);
        adapter = new CommonAdapter<VipEntity>(this, mData, R.layout.activity_vip_item) {
            @Override
            public void convert(ViewHolder holder, VipEntity item, int position) {
                View ll = holder.getView(R.id.ll_vip_item);
                TextView timeTv = holder.getView(R.id.tv_vip_item_name);
                TextView zfb = holder.getView(R.id.tv_vip_item_zfb);
                TextView wx = holder.getView(R.id.tv_vip_item_wx);
                ImageView tj = holder.getView(R.id.iv_vip_tj);
                // Highlights only the plan at the inherited index, which setIndex changes on a
                // grid tap.
                ll.setSelected(position == index);
                timeTv.setText(item.name);
                zfb.setText(DataUtils.getYuan() + item.zfbMoney);
                wx.setText(DataUtils.getYuan() + item.wxMoney);
                // Each price row is shown only when its payment method is enabled.
                zfb.setVisibility(payType.isZfbPay ? View.VISIBLE : View.GONE);
                wx.setVisibility(payType.isWxPay ? View.VISIBLE : View.GONE);
                // user may still be null here; when it is set, the plan whose id matches the
                // user's vipId sets the plan name in the header.
                if (user != null && !DataUtils.isEmpty(user.vipId) && user.vipId.equals(item.id)) {
                    vipName.setText(item.name);
                }
                // The recommended badge is hidden on every plan.
                tj.setVisibility(View.GONE);
            }
        };
        gv.setAdapter(adapter);
        gv.setOnItemClickListener((parent, view, position, id) -> setIndex(position));

        dialog = new VipKeepDialog(this);
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object s) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setTitleText("会员中心");

        // The cached user is shown first; the server call below only refreshes the text.
        user = SPUtils.getUser();
        setTimeText(user, time);
        HttpCommon.getUserInfo(new BaseHttpListener() {
            @Override
            public void success(Object baseEntity) {
                // On success the user is read again from SPUtils instead of from baseEntity; on
                // error the cached text stays.
                user = SPUtils.getUser();
                setTimeText(user, time);
            }

            @Override
            public void error(String msg) {

            }
        });

        // The back arrow follows the same path as the hardware back key.
        backLayout.setOnClickListener(v -> back());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEventEntity eventEntity) {
        // Flag "1" means login succeeded; on any other flag user keeps its old value, but the
        // expiry text is still set again.
        if ("1".equals(eventEntity.flag)) {
            Toaster.toast("登录成功");
            user = SPUtils.getUser();
        } else {
            Toaster.toast("登录失败");
        }
        setTimeText(user, time);
    }

    @Override
    public void baseClick(View view) {
    }

    /**
     * Login is done through this app's LoginDialog.
     */
    @Override
    protected void login() {
        new LoginDialog(this).myShow();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // Only VIP users leave at once; other users get the keep dialog, and that dialog's confirm
        // button closes the screen.
        if (!SPUtils.isVip())
            dialog.myShow();
        else
            finish();
    }
}
