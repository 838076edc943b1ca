/*
 * Forwards the group id and result to BaseGroupVideoEvent; only its type sets it apart from the
 * sibling events.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

/**
 * 创建群聊视频失败的Event
 */
public class GroupVideoCreateFailEvent extends BaseGroupVideoEvent {

    public GroupVideoCreateFailEvent(String groupId, GroupVideoResult groupVideoInfo) {
        super(groupId, groupVideoInfo);
    }

}
