/*
 * Declares whether the user is in a group video, and gets or sets the current int role.
 */
package me.torrenor.mobilecg.handler.interfaces;

public interface IGroupVideoHandler {
    boolean isInGroupVideo();

    int getCurrentRole();

    void setCurrentRole(int currentRole);
}
