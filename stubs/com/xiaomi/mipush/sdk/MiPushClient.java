// Stand-in for the Xiaomi push SDK's MiPushClient. There is no Xiaomi push service here: registering makes a
// registration id (the push token) in this process and hands the result of the "register" command to the app's
// PushMessageReceiver by the broadcast the SDK uses; deliver() plays the push service's part for a pushed message.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

/**
 * Entry point of Xiaomi push: registration hands back a registration id through
 * PushMessageReceiver.onCommandResult, pushes arrive through PushMessageReceiver.onReceiveMessage.
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    /** The broadcast the SDK sends the app's receiver command results and messages with. */
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "key_command";
    static final String EXTRA_MESSAGE = "key_message";

    private static String regId;

    /**
     * Registers this app for Xiaomi push; the registration id (made once for the process) comes back
     * as the "register" command's first argument.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        // appId and appKey are ignored and the id is made in-process; the real SDK registers with
        // them at Xiaomi's push service and gets the id from it, so a wrong key never fails here.
        synchronized (MiPushClient.class) {
            if (regId == null) {
                regId = "mi-" + UUID.randomUUID().toString().replace("-", "");
            }
        }
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand(COMMAND_REGISTER);
        result.setCommandArguments(Collections.singletonList(regId));
        send(context, EXTRA_COMMAND, result);
    }

    /**
     * Clears the notifications Xiaomi push has shown: this stand-in shows none (every push goes to
     * the receiver as a message).
     */
    public static void clearNotification(Context context) {
    }

    /**
     * The push service's part (for tests): a pushed message with this content reaches the app's
     * receiver, as it does once the app is registered. Without a registration nothing arrives.
     */
    public static void deliver(Context context, String content) {
        if (regId == null) {
            return;
        }
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        send(context, EXTRA_MESSAGE, message);
    }

    private static void send(Context context, String key, Serializable value) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }
}
