/*
 * Validates the arguments, then dispatches on payType. Alipay runs on a worker thread and reports
 * here. WeChat and UnionPay hand off to another app, so their results arrive in the calling
 * activity.
 */
package com.evmeto.gamesdk.h5.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evmeto.gamesdk.util.CallbackManager;
import com.evmeto.gamesdk.util.SdkUtils;
import com.unionpay.UPPayAssistEx;

import java.util.Map;

/**
 * 收银台页面提交的支付: 按支付方式调起支付宝, 微信或银联.
 * 银联的结果回到页面Activity的onActivityResult (请求码10, "pay_result"), 微信回到请求码400,
 * 支付宝的结果在这里直接回调. 结果回调后关闭收银台.
 */
public final class PayLauncher {
    private static final String TAG = PayLauncher.class.getSimpleName();

    /** 支付宝, params为已签名的订单串 */
    public static final int PAY_ALIPAY = 1;
    /** 微信, params为微信H5支付地址 */
    public static final int PAY_WEIXIN = 2;
    /** 银联, params为交易流水号tn */
    public static final int PAY_UNIONPAY = 3;

    static final int REQUEST_WEIXIN = 400;

    /** 银联正式环境 */
    private static final String UNIONPAY_MODE = "00";

    public static void startPay(final Activity activity, final String params, int payType) {
        SdkUtils.logDebug(TAG, "startPay payType:" + payType);
        // A null activity or empty params is reported as "-102" before anything is launched.
        if (activity == null || TextUtils.isEmpty(params)) {
            CallbackManager.onPayError("-102", "支付参数错误");
            return;
        }
        switch (payType) {
            case PAY_ALIPAY:
                // payV2 blocks until Alipay returns, so it runs on its own thread and must not be
                // called on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Map<String, String> result = new PayTask(activity).payV2(params, true);
                        // Switches back to the UI thread because onAlipayResult fires the game
                        // callbacks and finishes the activity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onAlipayResult(activity, result);
                            }
                        });
                    }
                }).start();
                break;
            case PAY_WEIXIN:
                try {
                    // params is opened as a URI with ACTION_VIEW. The answer comes back to the
                    // activity's onActivityResult with REQUEST_WEIXIN.
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(params)), REQUEST_WEIXIN);
                } catch (Exception e) {
                    Toast.makeText(activity, "未安装微信或版本不支持", Toast.LENGTH_LONG).show();
                    CallbackManager.onPayError("-106", "支付失败");
                }
                break;
            case PAY_UNIONPAY:
                // The order number params is passed as the transaction number. The two unused
                // arguments are null.
                UPPayAssistEx.startPay(activity, null, null, params, UNIONPAY_MODE);
                break;
            default:
                // Any payType other than the three constants is reported as "-102".
                CallbackManager.onPayError("-102", "不支持的支付方式");
                break;
        }
    }

    /**
     * resultStatus 9000 为支付成功, 6001 为用户取消
     */
    private static void onAlipayResult(Activity activity, Map<String, String> result) {
        // A null result map has no status and so is treated as a failure, "-106".
        String status = result != null ? result.get("resultStatus") : null;
        SdkUtils.logDebug(TAG, "alipay resultStatus:" + status);
        if ("9000".equals(status)) {
            CallbackManager.onPaySuccess();
        } else if ("6001".equals(status)) {
            CallbackManager.onPayError("-100", "支付取消");
        } else {
            CallbackManager.onPayError("-106", "支付失败");
        }
        // The cashier closes after every Alipay outcome: success, cancel or failure.
        activity.finish();
    }
}
