// Stand-in for the Huawei push SDK's PushManager. There is no Huawei push service here: a token request makes a
// token in this process and hands it to the app's PushEventReceiver by the REGISTRATION broadcast the service sends;
// deliver() plays the push service's part for a pushed message (the RECEIVE broadcast).
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Entry point of Huawei push: the token comes back through PushEventReceiver.onToken, pushes through
 * PushEventReceiver.onPushMsg.
 */
public class PushManager {

    static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    static final String EXTRA_TOKEN = "device_token";
    static final String EXTRA_MESSAGE = "msg_data";

    private static String token;

    /**
     * Asks for this app's push token (made once for the process); it arrives by broadcast.
     */
    public static void requestToken(Context context) {
        synchronized (PushManager.class) {
            if (token == null) {
                token = "hw" + UUID.randomUUID().toString().replace("-", "");
            }
        }
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TOKEN, token.getBytes(StandardCharsets.UTF_8));
        context.sendBroadcast(intent);
    }

    /**
     * The push service's part (for tests): a push with this body reaches the app's receiver, as it
     * does once the app has its token. Without a token nothing arrives.
     */
    public static void deliver(Context context, byte[] msg) {
        if (token == null) {
            return;
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, msg);
        intent.putExtra(EXTRA_TOKEN, token.getBytes(StandardCharsets.UTF_8));
        context.sendBroadcast(intent);
    }
}
