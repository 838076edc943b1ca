/*
 * Declares push provider setup, token updates with or without a name, service start and
 * notification clearing.
 */
package me.torrenor.mobilecg.handler.interfaces;

public interface IPushHandler {
    void initPushProvider();

    void updateToken(String name, String token);

    void updateToken();

    void startPushService();

    void clearNotification();
}
