/*
 * Actions a group video view reports upward: invite, join, exit with a reason code, toggle
 * costumes.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

public interface IGroupViewActionListener {
    public void inviteOthers();

    public void costumeEnableChanged(boolean enabled);

    public void exitGroupVideo(int reason);

    public void joinGroupVideo();
}
