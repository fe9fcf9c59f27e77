// BILLING STAND-IN: Alipay is not available in this build. startAlipay() never charges and
// always answers unpaid: the user stays non-VIP and every VIP check stays in force.
package com.yc.crop.pay;

import android.app.Activity;

import com.yc.basis.utils.Toaster;

public class ZFBPay {

    /** Tells the user that payment is not available here; nothing is paid or unlocked. */
    public static void startAlipay(Activity activity, String url) {
        Toaster.toast("当前版本不支持支付宝支付，未开通会员");
    }
}
