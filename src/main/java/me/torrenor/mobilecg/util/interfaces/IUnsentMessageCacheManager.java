/*
 * Keyed string storage: save by key, read by key, clear.
 */
package me.torrenor.mobilecg.util.interfaces;

/**
 *发送失败的消息缓存操作。
 */
public interface IUnsentMessageCacheManager {

    void clearCache();

    String getUnsentMessage(String key);

    void saveUnsentMessage(String key, String message);
}
