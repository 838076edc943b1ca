/*
 * Holds one integer role for the current user in group video, shared through a single lazily
 * created instance.
 */
package me.torrenor.mobilecg.handler;

import me.torrenor.mobilecg.handler.interfaces.IGroupVideoHandler;

public class GroupVideoHandler implements IGroupVideoHandler {
    private static GroupVideoHandler instance_;
    private int currentRole;

    private GroupVideoHandler() {

    }

    public static GroupVideoHandler getInstance_() {
        if (instance_ != null) {
            return instance_;
        }
        return instance_ = newInstance_();
    }

    public static synchronized GroupVideoHandler newInstance_() {
        if (instance_ == null) {
            instance_ = new GroupVideoHandler();
        }
        return instance_;
    }

    @Override
    public int getCurrentRole() {
        return currentRole;
    }

    @Override
    public void setCurrentRole(int role) {
        this.currentRole = role;
    }

    @Override
    public boolean isInGroupVideo() {
        // Any role other than 0 and 3 counts as being in a group video; the field starts at 0, so
        // a fresh instance reports false.
        return currentRole != 3 && currentRole != 0;
    }
}
