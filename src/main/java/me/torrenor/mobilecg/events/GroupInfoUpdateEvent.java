/*
 * Extends BaseEvent<String>, so getData returns a String without any cast.
 */
package me.torrenor.mobilecg.events;

public class GroupInfoUpdateEvent extends BaseEvent<String> {
    //data 为 groupId

    public GroupInfoUpdateEvent(String groupId) {
        setData(groupId);
    }
}
