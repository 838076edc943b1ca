/*
 * Has the same payload as the other BaseGroupVideoEvent subclasses; receivers recognize success by
 * this type.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

public class GroupVideoCreateSuccessEvent extends BaseGroupVideoEvent {

    public GroupVideoCreateSuccessEvent(String groupId, GroupVideoResult groupVideoInfo) {
        super(groupId, groupVideoInfo);
    }

}
