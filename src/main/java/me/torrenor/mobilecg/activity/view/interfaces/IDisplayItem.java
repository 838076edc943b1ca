package me.torrenor.mobilecg.activity.view.interfaces;

import android.graphics.Rect;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An item shown in a video layout, with an active flag, a display state and a border rectangle.
 */
public interface IDisplayItem {

	/**
	 * center should be fill the whole parent object, like in a group all the
	 * active members
	 */
	public static final int CENTER = 0;

	/**
	 * big should be fill part of the whole parent object, like in a group only
	 * one active member
	 */
	public static final int BIG = 1;

	/**
	 * small is a left top tiny img, like in a (1v1)call you self orientation
	 * img
	 */
	public static final int SMALL = 2;

	/**
	 * Restricts state values to CENTER, BIG and SMALL; the check is made at source level only.
	 */
	@IntDef({ CENTER, BIG, SMALL })
	@Retention(RetentionPolicy.SOURCE)
	public @interface State {
	}

	public boolean isActive();

	public void setActive(boolean active);

	/**
	 * when use {@link #setBorderRect(Rect)} to change border, state will change
	 * scale and translation
	 * 
	 * @param state
	 *            state of this material should be, {@link IDisplayItem#CENTER},
	 *            {@link IDisplayItem#BIG}, {@link IDisplayItem#SMALL}
	 */
	public void setState(@State int state);

	/**
	 * state of this material can be {@link IDisplayItem#CENTER},
	 * {@link IDisplayItem#BIG}, {@link IDisplayItem#SMALL}
	 */
	public @State int getState();

	/**
	 * Changes only the transparency, not the border or the state.
	 */
	public void setAlpha(float alpha);

	/**
	 * get allowed border
	 * 
	 * @return border, read only. please use {@link #setBorderRect(Rect)} to
	 *         change it. or there will be some bad things happen
	 */
	public Rect getBorderRect();

	/**
	 * set captureBound of this material, due to this change, the other changes
	 * concerning to border will change, like captureBound will changed, scale
	 * will change
	 * 
	 * @param bound
	 *            new border of this material.
	 */
	public void setBorderRect(Rect bound);
}
