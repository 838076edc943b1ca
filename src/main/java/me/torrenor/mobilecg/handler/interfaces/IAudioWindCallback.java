/*
 * Callback receiving an int level, a boolean flag and a notification id.
 */
package me.torrenor.mobilecg.handler.interfaces;

public interface IAudioWindCallback {
    public void audioDB(int Db);

    public void audioIsWind(boolean isWind);

    public void audioNotification(int notificationId);
}
