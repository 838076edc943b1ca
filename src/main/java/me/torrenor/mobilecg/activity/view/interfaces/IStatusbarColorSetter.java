/*
 * Sets the status bar colour or its background colour, or restores the default.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

public interface IStatusbarColorSetter {

	public void setStatusBarColor(int color);

	public void setStatusBarBackgroundColor(int color);

	public void setDefaultStatusBarColor();
}
