/*
 * Notified when a group member's costume URL changes.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

public interface IGroupVideoView {
    public void memberCostumeUpdate(int userId, String costumeUrl, boolean current);
}
