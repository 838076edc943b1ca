/*
 * Builds a frame that holds one GLHollowRectView. The border rectangle and a stroke width define
 * an outer rectangle and an inset inner one, and the view fills the ring between them in one ARGB
 * color. update is empty, so the frame does no per-frame work.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class GLHollowRectFrame extends GLBaseFrame<GLHollowRectView> {
    private int borderWidth;
    private int color;

    public GLHollowRectFrame(GLBaseRenderer baseRenderer, int glSurfaceWidth, int glSurfaceHeight,
                             Rect borderRect, int borderWidth, int color) {
        // Uses the border rectangle's center as the base point.
        this(baseRenderer, glSurfaceWidth, glSurfaceHeight, borderRect, new Point(borderRect.centerX(), borderRect.centerY()), borderWidth, color);
    }

    public GLHollowRectFrame(GLBaseRenderer baseRenderer, int glSurfaceWidth,
                             int glSurfaceHeight, Rect borderRect, Point basePoint, int borderWidth, int color) {
        super(glSurfaceWidth, glSurfaceHeight, borderRect, basePoint, baseRenderer);
        this.borderWidth = borderWidth;
        this.color = color;
        // Rejects a stroke wider than either side: a 100 by 40 rectangle with borderWidth 50
        // throws, because 50 > 40.
        if (borderWidth > borderRect.width() || borderWidth > borderRect.height()) {
            throw new IllegalArgumentException("borderWidth cannot bigger than borderRect width or height");
        }
        // Runs after borderWidth and color are assigned, because createViews reads both.
        create();
    }

    @Override
    public GLHollowRectView[] createViews() {
        RectF borderRectF = getBorderRectF();
        // Insets each side by borderWidth: (0, 0, 200, 100) with a width of 10 gives (10, 10, 190,
        // 90).
        Rect innerRect = new Rect(borderRect.left + borderWidth, borderRect.top + borderWidth, borderRect.right - borderWidth, borderRect.bottom - borderWidth);
        RectF innerRectF = getBorderRectF(innerRect);
        PointF basePointF = getBasePointF();
        return new GLHollowRectView[]{new GLHollowRectView(borderRectF, innerRectF, basePointF, this, color)};
    }

    @Override
    public void update() {

    }
}
