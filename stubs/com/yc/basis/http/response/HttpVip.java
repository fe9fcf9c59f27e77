// LOCAL STAND-IN for the maker's billing service (not rebuilt here), in place of
// com.yc.basis.http.response.HttpVip. It ALWAYS answers unpaid: every payment ends in error().
package com.yc.basis.http.response;

import com.yc.basis.entity.VipEntity;
import com.yc.basis.entity.WeChatPayEntity;
import com.yc.basis.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public class HttpVip {

    /** How an order is handed to the payment app, or that it failed. */
    public interface PayTypeListener {
        void weChat(WeChatPayEntity entity);

        void aliPay(String url);

        void error();
    }

    /** Which payment methods are offered. */
    public static class PayType {
        public boolean isZfbPay = true;
        public boolean isWxPay = true;
    }

    public static PayType getPayType() {
        return new PayType();
    }

    /** The plans shown on the membership screen. */
    public static List<VipEntity> getVipList() {
        List<VipEntity> list = new ArrayList<>();
        list.add(new VipEntity("1", "月度会员", "18", "18"));
        list.add(new VipEntity("2", "季度会员", "38", "38"));
        list.add(new VipEntity("3", "年度会员", "98", "98"));
        return list;
    }

    /** No payment can be made here: tells the user so and answers error(). */
    public static void pay(VipEntity vip, String payWay, PayTypeListener listener) {
        Toaster.toast("暂不支持在线支付，无法开通会员");
        listener.error();
    }
}
