/*
 * A Drawable stub whose only behaviour is in onLevelChange: it turns Fresco's level into a percent
 * for ImageStateCallback.onProgress, while every drawing and paint method is empty.
 */
package me.torrenor.mobilecg.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Progress bar image for a Fresco hierarchy that draws nothing itself: Fresco sets its level from
 * 0 to 10000 as the download goes on, and each change is passed on as a percentage (0 to 100) to
 * the callback, which shows the progress in a view of its own.
 */
public class CustomProgressbarDrawable extends Drawable {
    private static final int MAX_LEVEL = 10000;

    private final ImageStateCallback callback;

    public CustomProgressbarDrawable(ImageStateCallback callback) {
        this.callback = callback;
    }

    @Override
    protected boolean onLevelChange(int level) {
        if (callback != null) {
            // Multiplying before dividing keeps the integer math from always giving 0. The result
            // truncates: level 2550 gives 25, and only 10000 gives 100.
            callback.onProgress(level * 100 / MAX_LEVEL);
        }
        // Nothing is drawn, so a level change never needs a redraw.
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // TRANSPARENT marks the drawable as covering nothing beneath it.
        return PixelFormat.TRANSPARENT;
    }
}
