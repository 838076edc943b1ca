/*
 * Adds switching to live and a start-of-live hook to IAbstractLivePreview.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

public interface ILivePreview extends IAbstractLivePreview {
	public void switchToLive();

	public void handleStartLiving();
}
