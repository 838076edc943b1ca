/*
 * Wraps an AnimationDrawable as an animated span by acting as the drawable's callback, so each
 * frame invalidates the host view and frame timing runs through a Handler. Attaching to the window
 * or resuming calls stop before start so that start takes effect even on a drawable that is
 * already running. Detaching or pausing stops the animation. Frames are scheduled only while the
 * inherited running flag is set and the detached flag is clear.
 */
package me.torrenor.mobilecg.spans;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

/**
 * APNG span
 */
public class ApngSpan extends AnimationSpan implements  Drawable.Callback{
    private int w;
    private int h;
    private AnimationDrawable drawable;
    private Handler handler;


    public ApngSpan(AnimationDrawable drawable, View view, int size, boolean needSpacing) {
        this(drawable, view, size, size, needSpacing);
    }

    public ApngSpan(AnimationDrawable drawable, View view, int size) {
        this(drawable, view, size, true);
    }

    /**
     * The superclass receives only w as its size, while the drawable's bounds use both w and h.
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread.
     */
    public ApngSpan(AnimationDrawable drawable, View view, int w, int h, boolean needSpacing) {
        super(view, w, needSpacing);
        this.w = w;
        this.h = h;
        this.drawable = drawable;
        this.drawable.setCallback(this);
        this.drawable.setBounds(0, 0, w, h);
        this.handler = new Handler();
        drawable.stop();
        drawable.start();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        super.onViewAttachedToWindow(v);
        drawable.stop();
        drawable.start();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        super.onViewDetachedFromWindow(v);
        drawable.stop();
    }

    @Override
    public Drawable getDrawable() {
        // Bounds are set again on every call so the span always draws at w by h, even if they were
        // changed after construction.
        drawable.setBounds(0, 0, w, h);
        return drawable;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (view != null) {
            view.invalidate();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // While paused or detached the next frame is never posted, so the animation halts until
        // resume or attach restarts it.
        if (running && !detached) {
            // Passing who as the token lets unscheduleDrawable remove exactly the callbacks this
            // drawable posted.
            handler.postAtTime(what, who, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        handler.removeCallbacks(what, who);
    }

    @Override
    public void resume() {
        super.resume();
        // A paused span that is still detached stays stopped; it restarts later when
        // onViewAttachedToWindow runs.
        if (!detached) {
            drawable.stop();
            drawable.start();
        }
    }

    @Override
    public void pause() {
        super.pause();
        drawable.stop();
    }

}
