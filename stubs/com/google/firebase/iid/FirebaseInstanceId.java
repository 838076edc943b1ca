// Stand-in for Firebase's FirebaseInstanceId. There is no Firebase service here: the instance ID's token is made in
// this process; refreshToken() plays Firebase's part when it has made a new token: it starts the app's
// INSTANCE_ID_EVENT service (FirebaseInstanceIdService.onTokenRefresh), as Firebase does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.UUID;

/**
 * Firebase instance ID and its push token.
 */
public class FirebaseInstanceId {

    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * This instance's token, made at the first request.
     */
    public synchronized String getToken() {
        // The token is made at once on the first call and is never null, unlike Firebase's
        // getToken(), which can return null while a token is still being fetched in the
        // background.
        if (token == null) {
            token = newToken();
        }
        return token;
    }

    /**
     * Firebase's part (for tests): makes a new token and tells the app's services that handle
     * INSTANCE_ID_EVENT, which read it with getToken().
     */
    public static void refreshToken(Context context) {
        synchronized (INSTANCE) {
            INSTANCE.token = newToken();
        }
        Intent intent = new Intent(ACTION_INSTANCE_ID_EVENT);
        intent.setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            context.startService(new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name));
        }
    }

    private static String newToken() {
        return "fcm-" + UUID.randomUUID().toString().replace("-", "");
    }
}
