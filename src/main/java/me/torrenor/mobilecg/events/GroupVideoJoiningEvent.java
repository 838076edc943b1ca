/*
 * Forwards the group id and group video result to the base event and adds nothing else.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

public class GroupVideoJoiningEvent extends BaseGroupVideoEvent {
    public GroupVideoJoiningEvent(String groupId, GroupVideoResult groupVideoInfo) {
        super(groupId, groupVideoInfo);
    }
}
