/*
 * Forwards the group id and result unchanged to BaseGroupVideoEvent; the type marks the
 * in-progress stage.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

/**
 * 正在创建视频房间
 *
 */
public class GroupVideoCreatingEvent extends BaseGroupVideoEvent {

    public GroupVideoCreatingEvent(String groupId, GroupVideoResult groupVideoInfo) {
        super(groupId, groupVideoInfo);
    }
}
