/*
 * Hands a group id and a group video result to the base event constructor and adds no state of its
 * own.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

public class GroupVideoHungupFromCallingEvent extends BaseGroupVideoEvent {
    public GroupVideoHungupFromCallingEvent(String groupId, GroupVideoResult groupVideoInfo) {
        super(groupId, groupVideoInfo);
    }
}
