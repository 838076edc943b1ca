/*
 * Draws an outlined column in the middle third of the view and fills it from the bottom in
 * proportion to the level set by changeProgress, redrawing on each change.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The microphone shown while an audio message is recorded: a column that fills with the input
 * level (0 to 100) the voip engine reports.
 */
public class MicView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public MicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void changeProgress(int progress) {
        // Clamped to 0..100 so the fill never leaves the outline.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getWidth() / 3f;
        float right = getWidth() * 2 / 3f;
        // The paint is shared, so its style is switched before each shape.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, 0, right, getHeight(), paint);
        paint.setStyle(Paint.Style.FILL);
        // The top of the fill. With a height of 120 and progress 25 it is 90, filling the bottom
        // quarter; progress 0 gives an empty rect at the bottom.
        canvas.drawRect(left, getHeight() * (100 - progress) / 100f, right, getHeight(), paint);
    }
}
