// Stand-in for the Xiaomi push SDK's PushMessageReceiver: it gets the broadcasts MiPushClient (the stand-in) sends.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Receiver for Xiaomi push callbacks: a command result goes to onCommandResult, a pushed message to
 * onReceiveMessage; subclasses override them.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable command = intent.getSerializableExtra(MiPushClient.EXTRA_COMMAND);
        if (command instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) command);
        }
        Serializable message = intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
        if (message instanceof MiPushMessage) {
            onReceiveMessage(context, (MiPushMessage) message);
        }
    }

    /**
     * Only these two callbacks exist here; the SDK's receiver also has onReceivePassThroughMessage
     * and notification callbacks.
     */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }
}
