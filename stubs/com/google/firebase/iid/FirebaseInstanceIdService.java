// Stand-in for Firebase's FirebaseInstanceIdService: no Firebase service refreshes tokens.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service told of Firebase token refreshes; the callback is a no-op for subclasses to override.
 */
public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
