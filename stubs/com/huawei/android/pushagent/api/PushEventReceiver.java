// Stand-in for the Huawei push SDK's PushEventReceiver: it gets the broadcasts PushManager (the stand-in) sends.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;

/**
 * Receiver for Huawei push callbacks: a token goes to onToken, a pushed message to onPushMsg;
 * subclasses override them.
 */
public class PushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] token = intent.getByteArrayExtra(PushManager.EXTRA_TOKEN);
        String tokenText = token == null ? null : new String(token, StandardCharsets.UTF_8);
        if (PushManager.ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, tokenText);
        } else if (PushManager.ACTION_RECEIVE.equals(intent.getAction())) {
            onPushMsg(context, intent.getByteArrayExtra(PushManager.EXTRA_MESSAGE), tokenText);
        }
    }

    public void onToken(Context context, String token) {
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }
}
