// Stand-in for UnionPay's pay screen (UPPayPluginExPro.jar): no card is charged here. It returns
// "pay_result" = "fail" (unpaid) unless a test has set billing.BillingStandIn paid ("success").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import billing.BillingStandIn;

public class PayActivity extends Activity {

    public static final String EXTRA_TN = "tn";
    public static final String EXTRA_MODE = "mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra(EXTRA_TN);
        boolean paid = !TextUtils.isEmpty(tn) && BillingStandIn.paymentGoesThrough();
        // Never "cancel", which the real pay screen returns when the user backs out.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "fail"));
        finish();
    }
}
