// Stand-in for the Huawei push SDK's PushEventReceiver: no Huawei push service sends it anything.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for Huawei push callbacks; the callbacks are no-ops for subclasses to override.
 */
public class PushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onToken(Context context, String token) {
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }
}
