/*
 * Keeps a fixed ring of the last 24 levels fed by addVolume and draws them as rounded bars on
 * every redraw. It reads the ring from the oldest slot, so the newest level lands at the right
 * edge. addVolume, reset and setBarColor call invalidate, so they belong on the UI thread.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the recent input levels of a voice recording as a row of bars centred on the middle
 * line, the newest at the right. Levels run from 0 to 100; a silent slot still draws a short bar.
 */
public class AudioRecordWaveView extends View {

    public static final int MAX_VOLUME = 100;
    /**
     * The number of bars and of remembered levels; the width is split into this many equal slots.
     */
    private static final int BAR_COUNT = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    /**
     * Ring of the last BAR_COUNT levels; next is the slot the next level goes into, which is also
     * the oldest one.
     */
    private final int[] levels = new int[BAR_COUNT];
    private int next = 0;
    private final float minBarHeight;

    public AudioRecordWaveView(Context context) {
        this(context, null);
    }

    public AudioRecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        // Two density-independent pixels, so a level of 0 still shows as a 2dp pill.
        minBarHeight = 2 * getResources().getDisplayMetrics().density;
    }

    public void setBarColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Adds one level, clamped to 0..100, and drops the oldest.
     */
    public void addVolume(int volume) {
        levels[next] = Math.max(0, Math.min(MAX_VOLUME, volume));
        // For example, after 25 calls next is 1, and slot 0 holds the 25th level.
        next = (next + 1) % BAR_COUNT;
        invalidate();
    }

    /**
     * Clears all levels back to silence.
     */
    public void reset() {
        for (int i = 0; i < BAR_COUNT; i++) {
            levels[i] = 0;
        }
        next = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Each slot is split in half: the bar and the gap after it.
        float slot = w / BAR_COUNT;
        float barWidth = slot / 2;
        // A radius of half the bar width gives the bars fully rounded ends.
        float radius = barWidth / 2;
        float centerY = getPaddingTop() + h / 2;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Starting at next walks from oldest to newest. With next = 5, bar 0 reads slot 5 and
            // bar 23 reads slot 4, the latest write.
            int level = levels[(next + i) % BAR_COUNT];
            // Height is linear in level: with h = 100 px, a level of 50 gives 50 px, and a level
            // of 0 falls back to minBarHeight.
            float barHeight = Math.max(minBarHeight, h * level / MAX_VOLUME);
            // Centres the bar in its slot. With w = 240, a slot is 10 px and a bar 5 px, so bar i
            // starts 2.5 px into its slot.
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2;
            bar.set(left, centerY - barHeight / 2, left + barWidth, centerY + barHeight / 2);
            canvas.drawRoundRect(bar, radius, radius, paint);
        }
    }
}
