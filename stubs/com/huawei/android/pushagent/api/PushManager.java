// Stand-in for the Huawei push SDK's PushManager: no Huawei push service is present.
package com.huawei.android.pushagent.api;

import android.content.Context;

/**
 * Entry point of Huawei push; without the vendor service a token request does nothing and no token arrives.
 */
public class PushManager {

    public static void requestToken(Context context) {
    }
}
