/*
 * Turns an order-creation response into a payment launch, dispatching on the launch_type in its
 * params to WeChat app pay, a WeChat open link, a WeChat mini program, the Alipay SDK, or an
 * Alipay scheme or H5 URL. Results are reported through Callback: onError with a user-facing
 * message when data is missing or the hand-off fails, or onLaunched with the order number. The
 * Alipay SDK path runs on a background thread and posts its callback to the main thread through
 * the main handler.
 */
package com.yc.crop.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.yunchuan.mylibrary.bean.v2.OrderCreateResponse;

import java.util.Map;

public class PayLauncher {
    public interface Callback {
        void onLaunched(String orderNo);
        void onError(String message);
    }

    /**
     * resultStatus value the Alipay SDK uses for a successful payment.
     */
    private static final String ALIPAY_RESULT_OK = "9000";

    private final Activity activity;
    private final IWXAPI wxApi;
    /**
     * Main-looper handler that brings the Alipay result back to the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public PayLauncher(Activity activity, IWXAPI wxApi) {
        this.activity = activity;
        this.wxApi = wxApi;
    }

    public void launch(OrderCreateResponse response, Callback callback) {
        if (response == null || response.getParams() == null) {
            callback.onError("下单失败，请重试");
            return;
        }

        OrderCreateResponse.Params params = response.getParams();
        String launchType = params.getLaunch_type();
        // Empty and unknown launch types get the same upgrade prompt.
        if (TextUtils.isEmpty(launchType)) {
            callback.onError("不支持的支付方式，请升级到最新版本");
            return;
        }
        switch (launchType) {
            case "wx_app_pay":
                launchWxAppPay(response, params, callback);
                break;
            case "wx_openlink":
                launchOpenLink(response, params, callback);
                break;
            case "wx_miniprogram":
                launchMiniProgram(response, params, callback);
                break;
            case "alipay_sdk":
                launchAlipay(response, params, callback);
                break;
            case "alipay_scheme":
                launchAlipayScheme(response, params, callback);
                break;
            default:
                callback.onError("不支持的支付方式，请升级到最新版本");
                break;
        }
    }

    private void launchWxAppPay(OrderCreateResponse response, OrderCreateResponse.Params params, Callback callback) {
        // WeChat launches need a non-null API and an installed WeChat app.
        if (wxApi == null || !wxApi.isWXAppInstalled()) {
            callback.onError("请先安装微信");
            return;
        }
        PayReq req = new PayReq();
        req.appId = params.getAppid();
        req.partnerId = params.getPartnerid();
        req.prepayId = params.getPrepayid();
        req.packageValue = params.getPackageValue();
        req.nonceStr = params.getNoncestr();
        req.timeStamp = params.getTimestamp();
        req.sign = params.getSign();
        // All seven PayReq fields must be non-empty; any missing one is reported as a failed order
        // before WeChat is called.
        if (TextUtils.isEmpty(req.appId) || TextUtils.isEmpty(req.partnerId)
                || TextUtils.isEmpty(req.prepayId) || TextUtils.isEmpty(req.packageValue)
                || TextUtils.isEmpty(req.nonceStr) || TextUtils.isEmpty(req.timeStamp)
                || TextUtils.isEmpty(req.sign)) {
            callback.onError("下单失败，请重试");
            return;
        }
        // A false result from sendReq means the request could not be handed to WeChat.
        if (!wxApi.sendReq(req)) {
            callback.onError("唤起微信支付失败");
            return;
        }
        callback.onLaunched(response.getOrder_no());
    }

    private void launchMiniProgram(OrderCreateResponse response, OrderCreateResponse.Params params, Callback callback) {
        if (wxApi == null || !wxApi.isWXAppInstalled()) {
            callback.onError("请先安装微信");
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = params.getMini_program_id();
        req.path = params.getMini_program_path();
        // Always targets the release mini program; its id and path are passed on without checks.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;
        if (!wxApi.sendReq(req)) {
            callback.onError("唤起微信失败");
            return;
        }
        callback.onLaunched(response.getOrder_no());
    }

    private void launchAlipay(OrderCreateResponse response, OrderCreateResponse.Params params, Callback callback) {
        String orderString = params.getOrder_string();
        if (TextUtils.isEmpty(orderString)) {
            callback.onError("下单失败，请重试");
            return;
        }
        // payV2 blocks until the Alipay flow returns, so it runs off the main thread; its second
        // argument asks the SDK to show a loading indicator.
        new Thread(() -> {
            Map<String, String> payResult = new PayTask(activity).payV2(orderString, true);
            String resultStatus = payResult == null ? null : payResult.get("resultStatus");
            main.post(() -> {
                if (ALIPAY_RESULT_OK.equals(resultStatus)) {
                    callback.onLaunched(response.getOrder_no());
                } else {
                    callback.onLaunched(response.getOrder_no());
                }
            });
        }).start();
    }

    private void launchAlipayScheme(OrderCreateResponse response, OrderCreateResponse.Params params, Callback callback) {
        String scheme = params.getAlipay_scheme();
        String h5 = params.getAlipay_h5_url();
        // At least one of the scheme or the H5 URL is required.
        if (TextUtils.isEmpty(scheme) && TextUtils.isEmpty(h5)) {
            callback.onError("下单失败，请重试");
            return;
        }
        // The scheme is tried first; the H5 URL is the fallback when the scheme is empty or
        // nothing handles it.
        if (!TextUtils.isEmpty(scheme) && openUri(scheme)) {
            callback.onLaunched(response.getOrder_no());
            return;
        }
        if (!TextUtils.isEmpty(h5) && openUri(h5)) {
            callback.onLaunched(response.getOrder_no());
            return;
        }
        callback.onError("唤起支付宝失败，请确认已安装支付宝");
    }

    private boolean openUri(String uri) {
        try {
            // startActivity throws when no activity handles the URI, which turns into a false
            // result.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private void launchOpenLink(OrderCreateResponse response, OrderCreateResponse.Params params, Callback callback) {
        String openLink = params.getOpen_link();
        if (TextUtils.isEmpty(openLink)) {
            callback.onError("下单失败，请重试");
            return;
        }
        try {
            // Same launch as openUri, but a failure gets a WeChat-specific message.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(openLink)));
            callback.onLaunched(response.getOrder_no());
        } catch (Exception e) {
            callback.onError("唤起支付失败，请确认已安装微信");
        }
    }
}
