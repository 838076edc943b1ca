/*
 * getDrawable rescales the drawable to height h on every call. getSize and draw both go through
 * it, so layout and drawing always use the same scaled bounds. The gap adds space split around the
 * image, and baseline alignment lifts the image by the font's descent.
 */
package me.torrenor.mobilecg.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan that shows its drawable scaled to a given height (width by the drawable's aspect
 * ratio), with an optional gap split on both sides.
 */
public class SizableImageSpan extends ImageSpan {
    /**
     * Target height in pixels; the width follows from it.
     */
    private int h;
    private int gap;

    public SizableImageSpan(Drawable drawable, int verticalAlignment, int h, boolean gap) {
        super(drawable, verticalAlignment);
        this.h = h;
        // An eighth of the height: h of 40 gives 5, split as 2 before the image and 3 after it.
        this.gap = gap ? h / 8 : 0;
    }

    /**
     * The drawable may be shared with other spans, so its bounds are set again on every call.
     */
    @Override
    public Drawable getDrawable() {
        Drawable d = super.getDrawable();
        int iw = d.getIntrinsicWidth();
        int ih = d.getIntrinsicHeight();
        // Width keeps the aspect ratio by integer math: h of 40 with a 100 by 50 drawable gives
        // 80. A drawable with no intrinsic size becomes an h by h square.
        int w = (iw > 0 && ih > 0) ? h * iw / ih : h;
        d.setBounds(0, 0, w, h);
        return d;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            // The line grows above the baseline by the scaled height and gets no descent from the
            // image.
            fm.ascent = -rect.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return rect.right + gap;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable d = getDrawable();
        int transY = bottom - d.getBounds().bottom;
        // With baseline alignment the image is lifted by the font's descent, so its bottom sits on
        // the baseline rather than on the line bottom.
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        }
        canvas.save();
        canvas.translate(x + gap / 2, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
