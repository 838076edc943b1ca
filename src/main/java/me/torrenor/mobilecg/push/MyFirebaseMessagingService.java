/*
 * Starts MessageService for every incoming Firebase push message. The message content is not read
 * here; the message is only logged and then handed to the superclass.
 */
package me.torrenor.mobilecg.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.torrenor.mobilecg.MessageService;
import me.torrenor.mobilecg.util.Utils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Utils.debug("Push google onMessageReceived");
        Intent intent = new Intent(this, MessageService.class);
        startService(intent);
        super.onMessageReceived(remoteMessage);
    }
}
