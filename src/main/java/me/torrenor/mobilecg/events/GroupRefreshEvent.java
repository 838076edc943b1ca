/*
 * Carries the groupId passed to the constructor as its typed String data.
 */
package me.torrenor.mobilecg.events;

/**
 * 刷新群信息
 *
 */
public class GroupRefreshEvent extends BaseEvent<String> {
    public GroupRefreshEvent(String groupId) {
        setData(groupId);
    }
}
