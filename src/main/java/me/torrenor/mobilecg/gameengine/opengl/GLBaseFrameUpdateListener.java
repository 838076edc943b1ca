/*
 * Callback interface with a single no-argument, no-result update method.
 */
package me.torrenor.mobilecg.gameengine.opengl;

public interface GLBaseFrameUpdateListener {
	public void onUpdate();
}
