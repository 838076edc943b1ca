// Stand-in for the outside GIF library's com.palmwin.gifview.GifSpan.
package com.palmwin.gifview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import me.torrenor.mobilecg.spans.AnimationSpan;

/**
 * Shows a GifDrawable in a text view at height h, redrawing the view every FRAME_INTERVAL ms while
 * it runs and the view is attached.
 */
public class GifSpan extends AnimationSpan implements Runnable {
    private static final int FRAME_INTERVAL = 40;
    private final GifDrawable drawable;
    private final int h;
    private final Handler handler;

    public GifSpan(Context context, GifDrawable drawable, View view, int h, boolean gap) {
        super(view, h, gap);
        this.drawable = drawable;
        this.h = h;
        this.handler = new Handler(context.getMainLooper());
        schedule();
    }

    /**
     * The drawable may be shared with other spans, so its bounds are set again on every call.
     */
    @Override
    public Drawable getDrawable() {
        int w = h * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, w, h);
        return drawable;
    }

    @Override
    public void run() {
        view.invalidate();
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(this);
        if (running && !detached && view != null) {
            handler.postDelayed(this, FRAME_INTERVAL);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        super.onViewAttachedToWindow(v);
        schedule();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        super.onViewDetachedFromWindow(v);
        handler.removeCallbacks(this);
    }

    @Override
    public void resume() {
        super.resume();
        schedule();
    }

    @Override
    public void pause() {
        super.pause();
        handler.removeCallbacks(this);
    }
}
