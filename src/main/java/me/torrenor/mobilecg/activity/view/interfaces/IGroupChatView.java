/*
 * Switches a group chat screen between its waiting, incoming, active and no-call video views.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

public interface IGroupChatView {
	public void showGroupVideoWaitingView();
	public void showGroupVideoIncomingView();
	public void showGroupVideoView();
	public void showNoGroupVideoCallView();
}
