/*
 * Carries the single uid passed to the constructor as its String data.
 */
package me.torrenor.mobilecg.events;

/**
 * 好友关系发生改变
 *
 */
public class ContactRefreshOneEvent extends BaseEvent<String> {
    public ContactRefreshOneEvent(String uid) {
        setData(uid);
    }
}
