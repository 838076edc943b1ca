/*
 * Extends raw BaseEvent, so getData returns Object and receivers must cast it back to String.
 */
package me.torrenor.mobilecg.events;

/**
 * 解散群的Event
 *
 */
public class GroupDismissEvent extends BaseEvent {
    public GroupDismissEvent(String groupId) {
        setData(groupId);
    }
}
