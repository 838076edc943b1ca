package me.torrenor.mobilecg.activity.view.interfaces;

import me.torrenor.mobilecg.database.entity.DuduContact;

/**
 * Calls that the live activity offers to its views.
 */
public interface ILiveActivity {
	/**
	 * when activity is resume, should be call the safeBindKeyGuardLock()
	 * 
	 * @param enable
	 */
	public void setCanPauseLiveOnActivityPause(boolean enable);

	/**
	 * when we watch live, and watch personal website web, and we finish that
	 * activity, we should still show live view
	 *
	 */
	public void setCanSetAppLive(boolean canSetLive);

	public ILivePreviewContainerView getLivePreviewContainer();

	public void hideLivePreviewContainerView();

	public void closeLive();

	/***
	 * show system UI, in case of when system ui change dramatically, like
	 * dialog of choose cameras and incoming call dialog, the capture content is
	 * different and fix live may need capture fragments
	 */
	public void showSystemUI();

	/***
	 * hide system UI, in case of when system ui change dramatically, like
	 * dialog of choose cameras and incoming call dialog, the capture content is
	 * different and fix live may need capture fragments
	 */
	public void hideSystemUI();

	public void showFixedTip(String tip);

	public void hideFixedTip(String tip);

	public void clearFixTip();

	public void switch2Float();

	public void reCall();

	public String getNickname();

	public String getFrom();

	public void startCall(DuduContact peer);

	public boolean isCalling();

	public int getOffset();

	public void switchToRecordVideo(String defaultCostume);
}
