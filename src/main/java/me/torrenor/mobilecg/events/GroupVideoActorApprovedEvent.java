/*
 * Carries the GroupVideoResult passed to the constructor as its typed data.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

/**
 * 成员被允许进行视频组视频通话
 */
public class GroupVideoActorApprovedEvent extends BaseEvent<GroupVideoResult> {

    public GroupVideoActorApprovedEvent(GroupVideoResult result) {
        setData(result);
    }

}
