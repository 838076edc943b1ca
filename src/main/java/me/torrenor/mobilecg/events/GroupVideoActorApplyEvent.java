/*
 * Event built with chained setters that each return this. It holds an apply time, user, group and
 * room ids, and an int role. The constructor takes no arguments, so any string left unset stays
 * null and any number left unset stays 0.
 */
package me.torrenor.mobilecg.events;

public class GroupVideoActorApplyEvent {

    private long applyTime;
    private String userId;
    /**
     * The field is named GroupId with a capital G, so setGroupId assigns it without this., and
     * toString prints it under that name.
     */
    private String GroupId;
    private String roomId;
    private int role;

    public long getApplyTime() {
        return applyTime;
    }

    public GroupVideoActorApplyEvent setApplyTime(long applyTime) {
        this.applyTime = applyTime;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public GroupVideoActorApplyEvent setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getGroupId() {
        return GroupId;
    }

    public GroupVideoActorApplyEvent setGroupId(String groupId) {
        GroupId = groupId;
        return this;
    }

    public String getRoomId() {
        return roomId;
    }

    public GroupVideoActorApplyEvent setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public int getRole() {
        return role;
    }

    public GroupVideoActorApplyEvent setRole(int role) {
        this.role = role;
        return this;
    }

    /**
     * Prints numbers bare and strings in single quotes, e.g. role=2, roomId='r1'.
     */
    @Override
    public String toString() {
        return "GroupVideoActorApplyEvent{" +
                "applyTime=" + applyTime +
                ", userId='" + userId + '\'' +
                ", GroupId='" + GroupId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", role=" + role +
                '}';
    }
}
