/*
 * Bundles an int command type, a group id and a GroupVideoResult for group video calls. All three
 * come through the constructor and each has a setter. This class neither defines nor checks which
 * commandType values exist, and a null result is stored as is.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

/**
 * 群组视频通话的命令通知
 */
public class GroupCallCommand {
    private int commandType;
    private String groupId;
    private GroupVideoResult groupVideoResult;

    public GroupCallCommand(int commandType, String groupId, GroupVideoResult groupVideoResult) {
        this.commandType = commandType;
        this.groupId = groupId;
        this.groupVideoResult = groupVideoResult;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public GroupVideoResult getGroupVideoResult() {
        return groupVideoResult;
    }

    public void setGroupVideoResult(GroupVideoResult groupVideoResult) {
        this.groupVideoResult = groupVideoResult;
    }
}
