/*
 * Stores the groupId string as the event data on construction.
 */
package me.torrenor.mobilecg.events;

public class UpdateGroupMemberEvent extends BaseEvent<String> {

    public UpdateGroupMemberEvent(String groupId) {
        setData(groupId);
    }
}
