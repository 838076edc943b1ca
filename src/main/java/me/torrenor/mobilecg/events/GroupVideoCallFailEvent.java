/*
 * Adds nothing to BaseGroupVideoEvent beyond forwarding the group id and result; its type alone
 * marks the failure.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

/**
 * 失败回调的Event
 */
public class GroupVideoCallFailEvent extends BaseGroupVideoEvent {

    public GroupVideoCallFailEvent(String groupId, GroupVideoResult groupVideoInfo) {
        super(groupId, groupVideoInfo);
    }
}
