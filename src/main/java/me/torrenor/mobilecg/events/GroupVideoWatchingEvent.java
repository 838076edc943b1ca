/*
 * Forwards its group id and group video result to the base event and holds no other state.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

public class GroupVideoWatchingEvent extends BaseGroupVideoEvent {

    public GroupVideoWatchingEvent(String groupId, GroupVideoResult groupVideoInfo) {
        super(groupId, groupVideoInfo);
    }
}
