/*
 * Group video preview that can be told which participant id is presenting.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

public interface IPresentationVideoPreview extends IGroupVideoPreview {
	public void setPresentId(int linphoneId);
}
