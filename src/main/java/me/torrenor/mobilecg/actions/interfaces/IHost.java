/*
 * Declares host selection: switching host or to HTTP, upload URL lookup, and host IP caching.
 */
package me.torrenor.mobilecg.actions.interfaces;

public interface IHost {
    void changeToHttp();

    String getHostUrl();

    void switchHost();

    String getUploadUrl(boolean down);

    void cacheHostIP();

    boolean cacheIpSuccess();
}
