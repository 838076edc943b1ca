/*
 * Shared base for group video events, pairing a group id with the GroupVideoResult that came with
 * it. Subclasses forward both values through this constructor, and the setters let a receiver
 * replace either one afterward.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

public class BaseGroupVideoEvent {
    private String groupId;
    private GroupVideoResult groupVideoInfo;

    public BaseGroupVideoEvent(String groupId, GroupVideoResult groupVideoInfo) {
        this.groupId = groupId;
        this.groupVideoInfo = groupVideoInfo;
    }


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public GroupVideoResult getGroupVideoInfo() {
        return groupVideoInfo;
    }

    public void setGroupVideoInfo(GroupVideoResult groupVideoInfo) {
        this.groupVideoInfo = groupVideoInfo;
    }
}
