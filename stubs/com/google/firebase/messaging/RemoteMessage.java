// Stand-in for Firebase Cloud Messaging's RemoteMessage.
package com.google.firebase.messaging;

/**
 * A Firebase push message; the project never reads its content.
 */
public class RemoteMessage {
}
