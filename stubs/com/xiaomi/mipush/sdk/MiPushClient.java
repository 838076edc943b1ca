// Stand-in for the Xiaomi push SDK's MiPushClient: no Xiaomi push service is present, so nothing is registered.
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Entry point of Xiaomi push; without the vendor service registering does nothing and no token arrives.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void clearNotification(Context context) {
    }
}
