/*
 * Declares animation helpers for Android views, while openActivity takes an Intent and an int code
 * instead.
 */
package me.torrenor.mobilecg.util.interfaces;

import android.animation.Animator;
import android.content.Intent;
import android.view.View;

import me.torrenor.mobilecg.listener.AnimCallback;

public interface IAnimUtils {
	void openActivity(Intent intent, int enterCode);

	void buttonScaleClickAnimation(View b, int duration, float scale, Animator.AnimatorListener listener);

	/**
	 * Reports back through an AnimCallback rather than an Animator listener.
	 */
	public void scaleButton(View view, AnimCallback animCallback);

	void animFadeView(View[] views, boolean visibility);

	/**
	 * Same as the overload above, plus a hasAnim flag.
	 */
	void animFadeView(View[] views, boolean visibility, boolean hasAnim);

	void showEarImage(View iv, boolean visibility, boolean hasAnim);

	void clearOneTimeTipAnimation();
}
