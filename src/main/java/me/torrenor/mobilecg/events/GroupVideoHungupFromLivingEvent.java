/*
 * Passes its group id and group video result straight to the base class, with no extra fields or
 * behaviour.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

public class GroupVideoHungupFromLivingEvent extends BaseGroupVideoEvent {

    public GroupVideoHungupFromLivingEvent(String groupId, GroupVideoResult groupVideoInfo) {
        super(groupId, groupVideoInfo);
    }
}
