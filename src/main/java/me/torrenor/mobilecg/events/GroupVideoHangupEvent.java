/*
 * Forwards the group id and result unchanged to BaseGroupVideoEvent; receivers recognize a hangup
 * by this type.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

/**
 * 挂断通知
 */
public class GroupVideoHangupEvent extends BaseGroupVideoEvent {

    public GroupVideoHangupEvent(String groupId, GroupVideoResult groupVideoInfo) {
        super(groupId, groupVideoInfo);
    }
}
