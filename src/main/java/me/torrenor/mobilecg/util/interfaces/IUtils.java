/*
 * Declares assorted device and app queries: video preview height, background state, language,
 * host-to-IP lookup, time text, current time and phone maker checks.
 */
package me.torrenor.mobilecg.util.interfaces;

public interface IUtils {

    int getVideoPreviewHeight();

    boolean isAppBackground();

    String getLanguage();

    String getServerIPByHost(String host);

    String getTimeText(long time);

    long getCurrentTime();

    boolean isHuaweiPhone();

    boolean isXiaomiPhone();
}
