// Stand-in for UnionPay's UPPayAssistEx (UPPayAssistEx.jar): starts the pay screen's stand-in,
// com.unionpay.uppay.PayActivity, for result with request code 10, as the real plug-in does.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;

    static final int REQUEST_CODE = 10;

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra(PayActivity.EXTRA_TN, orderInfo);
        intent.putExtra(PayActivity.EXTRA_MODE, mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        // Always PLUGIN_VALID; the real call returns PLUGIN_NOT_FOUND when UnionPay's plug-in is
        // absent.
        return PLUGIN_VALID;
    }
}
