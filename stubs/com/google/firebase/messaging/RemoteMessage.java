// Stand-in for Firebase Cloud Messaging's RemoteMessage.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * A Firebase push message and the data it came with; the project never reads the data.
 */
public class RemoteMessage {

    /**
     * There is no getData() here, unlike Firebase's RemoteMessage.
     */
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }
}
