// BILLING STAND-IN: WeChat Pay is not available in this build. pay() never charges and always
// answers unpaid: the user stays non-VIP and every VIP check stays in force.
package com.yc.crop.pay;

import android.app.Activity;

import com.yc.basis.entity.WeChatPayEntity;
import com.yc.basis.utils.Toaster;

public class WeChatPay {

    /** Tells the user that payment is not available here; nothing is paid or unlocked. */
    public static void pay(Activity activity, WeChatPayEntity entity) {
        Toaster.toast("当前版本不支持微信支付，未开通会员");
    }
}
