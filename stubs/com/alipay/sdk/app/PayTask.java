// Stand-in for the Alipay SDK's PayTask (alipaysdk.jar): there is no Alipay here, so a payment
// answers unpaid (resultStatus 4000) unless a test has set billing.BillingStandIn paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import billing.BillingStandIn;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Runs off the main thread, as the real one must. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        // The isShowPayLoading argument is ignored here, whereas in Alipay's SDK it decides
        // whether a loading indicator is shown.
        if (orderInfo != null && !orderInfo.isEmpty() && BillingStandIn.paymentGoesThrough()) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败");
            result.put("result", "");
        }
        return result;
    }
}
