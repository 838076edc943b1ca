/*
 * Holds the outcome of a join: a numeric status, a group video result and a numeric target role.
 * All three are set once in the constructor and exposed only through getters, since no setters
 * exist.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

public class GroupVideoJoinEvent {
    private int status;
    private GroupVideoResult result;
    private int targetRole;

    public GroupVideoJoinEvent(int status, GroupVideoResult result, int targetRole) {
        this.status = status;
        this.result = result;
        this.targetRole = targetRole;
    }

    public int getStatus() {
        return status;
    }

    public GroupVideoResult getResult() {
        return result;
    }

    public int getTargetRole() {
        return targetRole;
    }
}
