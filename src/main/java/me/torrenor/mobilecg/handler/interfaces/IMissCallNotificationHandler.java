/*
 * Declares three calls that trigger, send and cancel the missed-call notification, none taking
 * arguments.
 */
package me.torrenor.mobilecg.handler.interfaces;

public interface IMissCallNotificationHandler {
    void triggerMissCallNotification();
    void sendMissCallNotification();
    void cancelMissCallNotification();
}
