/*
 * Lays out and draws, as an inline span, a drawable that subclasses supply through getDrawable.
 * The span is sized to the drawable's bounds, and the line's ascent is raised to fit it. It
 * listens to its view's attach state and keeps the running and detached flags for subclasses to
 * check before animating; pause and resume only flip running.
 */
package me.torrenor.mobilecg.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

/**
 * Base of the animated face spans: draws an animated drawable inside a text view and tracks
 * whether it may animate (not paused, and the view attached to a window).
 */
public abstract class AnimationSpan extends DynamicDrawableSpan implements View.OnAttachStateChangeListener {
    /**
     * The text view showing this span; may be null, in which case nothing is redrawn.
     */
    protected View view;
    /**
     * False between pause() and resume().
     */
    protected boolean running = true;
    /**
     * True while the view is not attached to a window.
     */
    protected boolean detached;
    /**
     * Extra width, split on both sides of the drawable, when spacing was asked for.
     */
    private int gap;

    /**
     * Registers itself as the view's attach listener; the view's current state sets detached.
     */
    public AnimationSpan(View view, int size, boolean needSpacing) {
        super(ALIGN_BOTTOM);
        this.view = view;
        // One eighth of the size: a size of 48 gives a gap of 6, drawn as 3 pixels on each side.
        this.gap = needSpacing ? size / 8 : 0;
        // Read once here, because the listener only reports changes that happen later.
        this.detached = view == null || !ViewCompat.isAttachedToWindow(view);
        if (view != null) {
            // The span stays registered on the view; nothing here removes the listener.
            view.addOnAttachStateChangeListener(this);
        }
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        detached = false;
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        detached = true;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            // The span reaches up from the baseline by the drawable's height and nothing below it,
            // so a 48-pixel-high drawable makes the line at least 48 pixels above the baseline.
            fm.ascent = -rect.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        // Width is the right edge of the bounds plus the gap; with bounds 0..48 and a gap of 6 the
        // span takes 54.
        return rect.right + gap;
    }

    /**
     * Asks for the drawable on every draw (not a cached one), so the current frame and bounds are
     * drawn, bottom-aligned to the line.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // Integer division gives the left side half the gap, rounded down (a gap of 7 puts 3
        // before the drawable). Shifting by bottom minus the drawable's height puts the drawable's
        // bottom on the line bottom.
        canvas.translate(x + gap / 2, bottom - d.getBounds().bottom);
        d.draw(canvas);
        canvas.restore();
    }
}
