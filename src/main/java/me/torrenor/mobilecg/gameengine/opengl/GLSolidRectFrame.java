/*
 * Builds a frame that holds one GLSolidRectView filled with an ARGB color. The color is kept here
 * and pushed to each view when setColor changes it. update is empty, so the frame does no
 * per-frame work.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class GLSolidRectFrame extends GLBaseFrame<GLSolidRectView> {
    private int color;

    public GLSolidRectFrame(GLBaseRenderer baseRenderer, int glSurfaceWidth, int glSurfaceHeight, Rect borderRect, int color) {
        // Uses the rectangle's center as the base point.
        this(baseRenderer, glSurfaceWidth, glSurfaceHeight, borderRect, new Point(borderRect.centerX(), borderRect.centerY()), color);
    }

    public GLSolidRectFrame(GLBaseRenderer baseRenderer, int glSurfaceWidth, int glSurfaceHeight, Rect borderRect, Point basePoint, int color) {
        super(glSurfaceWidth, glSurfaceHeight, borderRect, basePoint, baseRenderer);
        this.color = color;
        create();
    }

    @Override
    public GLSolidRectView[] createViews() {
        RectF borderRectF = getBorderRectF();
        PointF basePointF = getBasePointF();
        return new GLSolidRectView[]{new GLSolidRectView(borderRectF, basePointF, this, color)};
    }

    @Override
    public void update() {

    }

    public int getColor() {
        return color;
    }


    public void setColor(int color) {
        this.color = color;
        // Each view converts the int to floats itself, so the new color appears on its next draw.
        for(GLSolidRectView view : views)
        {
            view.setColor(color);
        }
    }
}
