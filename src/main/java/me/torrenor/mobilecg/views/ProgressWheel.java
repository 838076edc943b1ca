/*
 * Draws a ring progress indicator with two paints: a full rim and an arc for the progress. The
 * setters store the state and invalidate, and onDraw works out the circle from the padded size on
 * every frame. Spinning is driven by onDraw itself: each frame draws the short bar at the current
 * angle, advances progress and schedules the next redraw. The progress field thus doubles as the
 * spin angle, which is why stopSpinning sets it back to 0.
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
 * A circular progress view: a faint full ring (the rim) and a bar drawn clockwise from twelve
 * o'clock over it. Progress is given in degrees, 0 to 360, so 180 draws half the ring. While
 * spinning, a short bar runs round the ring instead.
 */
public class ProgressWheel extends View {
    /**
     * Full circle in degrees, since progress values are angles.
     */
    public static final int MAX_PROGRESS = 360;

    /**
     * Length of the spinning bar in degrees; at SPIN_STEP 6 per SPIN_DELAY_MS frame, one turn
     * takes 60 frames.
     */
    private static final int SPIN_BAR_LENGTH = 60;
    private static final int SPIN_STEP = 6;
    private static final long SPIN_DELAY_MS = 16;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private int progress = 0;
    private boolean spinning = false;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 4 dp, converted to pixels with the screen density.
        float density = getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.WHITE);
        barPaint.setStrokeWidth(4 * density);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(0x44FFFFFF);
        rimPaint.setStrokeWidth(4 * density);
    }

    /**
     * Sets the progress in degrees; values are clamped to 0..360. Stops any spinning.
     */
    public void setProgress(int progress) {
        // Setting a value ends any spin, so the bar shows the new progress instead of running
        // round.
        spinning = false;
        // E.g. 400 becomes 360 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Advances the progress by one degree.
     */
    public void incrementProgress() {
        // Already at 360, this stays at 360 because of the clamp.
        setProgress(progress + 1);
    }

    /**
     * Clears the progress back to an empty ring.
     */
    public void resetCount() {
        setProgress(0);
    }

    /**
     * Runs a short bar round the ring until setProgress, resetCount or stopSpinning is called.
     */
    public void spin() {
        // Only the first call starts the redraw loop; repeated calls don't queue extra frames.
        if (!spinning) {
            spinning = true;
            invalidate();
        }
    }

    public void stopSpinning() {
        spinning = false;
        // Clears the angle left by spinning, so the ring then shows empty.
        progress = 0;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setBarWidth(int widthPx) {
        // Width in pixels, unlike the constructor defaults, which are given in dp.
        barPaint.setStrokeWidth(widthPx);
        invalidate();
    }

    public void setRimWidth(int widthPx) {
        rimPaint.setStrokeWidth(widthPx);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is centred in the padded area and inset by half the thicker stroke, so the
        // stroke is not clipped at the edges.
        float stroke = Math.max(barPaint.getStrokeWidth(), rimPaint.getStrokeWidth());
        float contentW = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentH = getHeight() - getPaddingTop() - getPaddingBottom();
        // The shorter padded side minus one full stroke, half on each side; e.g. a 100 x 80
        // content area with a 4 px stroke gives a 76 px circle, 12 px in from the left and 2 px
        // down.
        float diameter = Math.min(contentW, contentH) - stroke;
        // A view too small for the ring draws nothing, and while spinning no next frame is
        // scheduled from here.
        if (diameter <= 0) {
            return;
        }
        float left = getPaddingLeft() + (contentW - diameter) / 2;
        float top = getPaddingTop() + (contentH - diameter) / 2;
        circleBounds.set(left, top, left + diameter, top + diameter);

        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        if (spinning) {
            // drawArc measures angles from three o'clock, so subtracting 90 starts the bar at
            // twelve o'clock.
            canvas.drawArc(circleBounds, progress - 90, SPIN_BAR_LENGTH, false, barPaint);
            // Wraps at 360 so the angle stays in range; each frame moves the bar 6 degrees.
            progress = (progress + SPIN_STEP) % MAX_PROGRESS;
            // Keeps the loop going: every draw while spinning asks for another one 16 ms later.
            postInvalidateDelayed(SPIN_DELAY_MS);
        } else if (progress > 0) {
            canvas.drawArc(circleBounds, -90, progress, false, barPaint);
        }
    }
}
