/*
 * Detects repeated messages by remembering the ids of recently seen ones. One shared instance
 * holds a bounded least-recently-used cache: putNewMessage records an id and isMessageDuplicate
 * tests for it.
 */
package me.torrenor.mobilecg.handler;

import android.util.LruCache;

import me.torrenor.mobilecg.handler.interfaces.IRecentMessageHandler;

public class RecentMessageHandler implements IRecentMessageHandler {

    private RecentMessageHandler(){}
    private static RecentMessageHandler instance_;
    public static synchronized RecentMessageHandler newInstance_(){
        if (instance_ == null){
            instance_ = new RecentMessageHandler();
        }
        return instance_;
    }

    public static RecentMessageHandler getInstance_(){
        return instance_ == null ? newInstance_() : instance_;
    }

    /**
     * Holds at most 200 ids, and the least recently used is evicted first. The empty string is
     * only a non-null marker, because the duplicate test checks for a non-null value.
     */
    LruCache<Long,String> listRecentMessages = new LruCache<>(200);

    @Override
    public synchronized void putNewMessage(long uuid) {
        listRecentMessages.put(uuid, "");
    }

    @Override
    public synchronized boolean isMessageDuplicate(long uuid) {
        return listRecentMessages.get(uuid) != null;
    }

}
