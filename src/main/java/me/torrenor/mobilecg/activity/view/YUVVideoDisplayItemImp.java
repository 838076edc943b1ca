/*
 * Adapts a GL YUV video frame to the IDisplayItem role: it stores the display state, CENTER by
 * default, and forwards activity changes to the superclass setActive. Both constructors pass their
 * arguments straight to GLYUVVideoFrame, one adding a base point.
 */
package me.torrenor.mobilecg.activity.view;

import android.graphics.Point;
import android.graphics.Rect;

import me.torrenor.mobilecg.activity.view.interfaces.IDisplayItem;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.gameengine.opengl.GLYUVVideoFrame;

public class YUVVideoDisplayItemImp extends GLYUVVideoFrame implements
		IDisplayItem {

	@State
	private int state = IDisplayItem.CENTER;
	
	/**
	 * Last value given to setNewActive; setActive receives the same value.
	 */
	private boolean newActive;

	public YUVVideoDisplayItemImp(GLBaseRenderer baseRenderer,
			int screenWidth, int screenHeight, Rect borderRect, int yuvType) {
		super(baseRenderer, screenWidth, screenHeight, borderRect, yuvType);
	}

	public YUVVideoDisplayItemImp(GLBaseRenderer baseRenderer,
			int screenWidth, int screenHeight, Rect borderRect, Point basePoint, int yuvType) {
		super(baseRenderer, screenWidth, screenHeight, borderRect, basePoint, yuvType);
	}

	@Override
	public void setState(@State int state) {
		this.state = state;
	}

	@Override
	public @State int getState() {
		return state;
	}

	public void setNewActive(boolean active) {
		this.newActive = active;
		setActive(newActive);
	}

}
