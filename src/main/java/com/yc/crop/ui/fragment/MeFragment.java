/*
 * Fills in the personal-center screen from stored preferences, while this class adds a save-photo
 * toggle. MeBasisFragment calls the overridden hooks to show the avatar and name, the member line
 * and the login button. Login state comes from whether the stored token is empty, and membership
 * comes from SPUtils.isVip.
 */
package com.yc.crop.ui.fragment;

import android.content.Intent;
import android.text.util.Linkify;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.entity.User;
import com.yc.basis.ui.fragment.MeBasisFragment;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.GlideUtil;
import com.yc.basis.utils.SPUtils;
import com.yc.crop.R;
import com.yc.crop.dialog.LoginDialog;
import com.yc.crop.ui.VipActivity;

/**
 * 个人中心
 */
public class MeFragment extends MeBasisFragment {

    @Override
    protected void initData() {
        super.initData();
        ImageView imageView = (ImageView) findViewById(R.id.iv_me_savePhoto);
        imageView.setSelected(SPUtils.getSavePhoto());
        imageView.setOnClickListener(v -> {
            // Flips the stored flag first and then reads it back, so the icon's selected state
            // always mirrors what was saved.
            SPUtils.setSavePhoto(!SPUtils.getSavePhoto());
            imageView.setSelected(SPUtils.getSavePhoto());
        });
    }

    @Override
    protected void setUser() {
        // An empty token counts as logged out, whatever user record may still be stored.
        if (DataUtils.isEmpty(SPUtils.getToken())) {
            userPhoto.setImageResource(R.drawable.user_default);
            userName.setText("未登录");
            login.setText("登录");
        } else {
            User user = SPUtils.getUser();
            GlideUtil.userPhoto(user.photo, userPhoto);
            userName.setText(user.name);
            login.setText("退出登录");
        }
    }

    @Override
    protected void setVipText() {
        if (SPUtils.isVip()) {
            vipKg.setSelected(SPUtils.getAd());
            long time = SPUtils.getUser().time;
            // The expiry date is shown only when the stored time exceeds 1000, so a zero or unset
            // time gives the plain label.
            if (time>1000){
                vip.setText("会员中心    到期时间:"+DataUtils.timeToData(time,"yyyy-MM-dd"));
            }else {
                vip.setText("会员中心");
            }
        } else {
            vipKg.setSelected(false);
            vip.setText("会员中心");
        }
        Linkify.addLinks((TextView) this.findViewById(R.id.linkTv), Linkify.ALL); //识别网址、邮箱、电话等链接
    }

    @Override
    protected void login() {
        // Users who are already logged in get no dialog here.
        if (!SPUtils.isLogin()) {
            new LoginDialog(getActivity()).myShow();
        }
    }

    @Override
    protected void startVipActivity() {
        startActivity(new Intent(getContext(), VipActivity.class));
    }
}
