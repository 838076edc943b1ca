/*
 * A fluent helper that collects animators and plays them all at once in one AnimatorSet. Duration,
 * interpolator and listeners are set on the set, so they apply to the whole group.
 */
package me.torrenor.mobilecg.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    private AnimatorSet animatorSet;
    private List<Animator> listAnimator;

    public static AnimationBuilder newInstance() {
        return new AnimationBuilder();
    }

    private AnimationBuilder() {
        animatorSet = new AnimatorSet();
        listAnimator = new ArrayList<Animator>();
    }

    public AnimationBuilder addAnimator(Animator animator) {
        listAnimator.add(animator);
        return this;
    }

    /**
     * AnimatorSet's duration overrides the duration of each child animator.
     */
    public AnimationBuilder setDuration(long duration) {
        animatorSet.setDuration(duration);
        return this;
    }

    public AnimationBuilder addListener(Animator.AnimatorListener listener) {
        animatorSet.addListener(listener);
        return this;
    }

    public AnimationBuilder start() {
        // Animators reach the set only here, so those added after start are not played unless
        // start is called again.
        animatorSet.playTogether(listAnimator);
        animatorSet.start();
        return this;
    }

    /**
     * Cancels the shared set, which stops every animator that start handed to it.
     */
    public void cancel() {
        animatorSet.cancel();
    }

    public AnimationBuilder setInterpolator(TimeInterpolator interpolator) {
        animatorSet.setInterpolator(interpolator);
        return this;
    }
}
