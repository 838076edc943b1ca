// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: no Firebase service delivers messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service for Firebase push messages; the callback is a no-op for subclasses to override.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
