/*
 * Group video event that adds one flag, joinGroupVideo, to the group id and result kept by the
 * base class. The flag is fixed at construction and read back with isJoinGroupVideo.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

public class GroupVideoLivingEvent extends BaseGroupVideoEvent {

    private boolean joinGroupVideo;

    public GroupVideoLivingEvent(String groupId, GroupVideoResult groupVideoInfo, boolean joinGroupVideo) {
        super(groupId, groupVideoInfo);
        this.joinGroupVideo = joinGroupVideo;
    }

    public boolean isJoinGroupVideo() {
        return joinGroupVideo;
    }
}
