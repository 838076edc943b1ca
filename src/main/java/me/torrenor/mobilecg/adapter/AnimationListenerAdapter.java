/*
 * Base for animation listeners: subclasses override only the callbacks they need, and the rest do
 * nothing.
 */
package me.torrenor.mobilecg.adapter;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose callbacks do nothing, so a listener overrides only those it needs.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
