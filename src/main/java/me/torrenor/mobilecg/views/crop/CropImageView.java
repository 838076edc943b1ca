/*
 * Draws a bitmap scaled to fit the padded view and lets the user move or resize a crop region over
 * it. The region lives in bitmap pixels in cropRect. displayMatrix maps the region to the screen
 * for drawing and hit tests, and inverseMatrix maps touches back, so drags change the region in
 * bitmap units whatever the display scale. setImageBitmap and setAspect reset the region, while
 * setImageBitmap and onSizeChanged rebuild the matrices. onTouchEvent picks a mode on ACTION_DOWN,
 * and later moves follow that mode until the finger lifts; getCropRect hands the result out as
 * whole pixels.
 */
package me.torrenor.mobilecg.views.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop region over it. Dragging inside the region moves
 * it; dragging one of its corners resizes it against the opposite corner, keeping the aspect ratio
 * when one is set. The region is kept in bitmap pixels and always stays inside the bitmap.
 */
public class CropImageView extends View {
    /**
     * Touch modes chosen by hitTest on ACTION_DOWN and held in mode until ACTION_UP or
     * ACTION_CANCEL.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;

    private static final int OUTSIDE_COLOR = 0x99000000;
    private static final float INITIAL_FRACTION = 0.8f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint outsidePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * These sizes are in view pixels, scaled from dp in the constructor. resizeTo divides
     * minCropSizeOnScreen by displayScale to get a minimum in bitmap pixels.
     */
    private final float touchRadius;
    private final float handleSize;
    private final float minCropSizeOnScreen;

    private Bitmap bitmap;
    // width / height of the region, or 0 for a free region
    private float aspect = 0;

    // bitmap pixels to view pixels, and back
    private final Matrix displayMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    /**
     * Bitmap-to-view scale set by updateMatrix; it keeps its last value when updateMatrix returns
     * early.
     */
    private float displayScale = 1f;

    // the region, in bitmap pixels
    private final RectF cropRect = new RectF();
    /**
     * Scratch rectangle holding cropRect in view pixels; onDraw and hitTest refill it before using
     * it.
     */
    private final RectF screenRect = new RectF();

    private int mode = MODE_NONE;
    /**
     * Previous touch in bitmap pixels, so ACTION_MOVE can pass moveBy the step since the last
     * event.
     */
    private float lastX;
    private float lastY;
    // the fixed corner while resizing, and the side of it the dragged corner is on
    private float anchorX;
    private float anchorY;
    /**
     * dirX and dirY are -1 when the dragged corner is left of or above the anchor and 1 otherwise;
     * resizeTo multiplies finger offsets by them to get positive sizes.
     */
    private int dirX;
    private int dirY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp; at density 2 the touch radius becomes 48 view pixels.
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        handleSize = 12 * density;
        minCropSizeOnScreen = 48 * density;

        outsidePaint.setColor(OUTSIDE_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * Shows the bitmap and puts a centred region over 80% of it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // If the view has no size yet, updateMatrix leaves the matrix as identity and
        // onSizeChanged fills it in later.
        resetCropRect();
        updateMatrix();
        invalidate();
    }

    /**
     * Fixes the region to x:y; 0 for either keeps the region free.
     */
    public void setAspect(int x, int y) {
        // For 16:9 this stores about 1.78; a zero or negative part gives 0, the free mode. The
        // region is reset because the current one may not have the new ratio.
        aspect = (x > 0 && y > 0) ? (float) x / y : 0;
        resetCropRect();
        invalidate();
    }

    /**
     * The region in bitmap pixels, or null while no bitmap is shown.
     */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = new Rect();
        cropRect.round(rect);
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return rect;
    }

    private void resetCropRect() {
        if (bitmap == null) {
            cropRect.setEmpty();
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float w = bw * INITIAL_FRACTION;
        float h = bh * INITIAL_FRACTION;
        if (aspect > 0) {
            // the largest region of the ratio inside 80% of the bitmap, e.g. 800 x 480 for a
            // square gives 384 x 384
            if (w / h > aspect) {
                w = h * aspect;
            } else {
                h = w / aspect;
            }
        }
        // Centred: a 1000 x 600 bitmap with no ratio gets an 800 x 480 region at (100, 60).
        float left = (bw - w) / 2;
        float top = (bh - h) / 2;
        cropRect.set(left, top, left + w, top + h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * Fits the bitmap, centred, into the padded view area.
     */
    private void updateMatrix() {
        displayMatrix.reset();
        if (bitmap == null) {
            return;
        }
        // Example: a 1000 x 500 view without padding and a 2000 x 2000 bitmap give scale min(0.5,
        // 0.25) = 0.25, a 500 x 500 image, dx = 250 and dy = 0.
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        // A view that is not laid out yet keeps the identity matrix and the previous inverse.
        if (viewW <= 0 || viewH <= 0) {
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        displayScale = Math.min(viewW / bw, viewH / bh);
        float dx = getPaddingLeft() + (viewW - bw * displayScale) / 2;
        float dy = getPaddingTop() + (viewH - bh * displayScale) / 2;
        displayMatrix.setScale(displayScale, displayScale);
        displayMatrix.postTranslate(dx, dy);
        // onTouchEvent uses the inverse to turn touch points into bitmap pixels.
        displayMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);

        // The region is mapped again on every draw, since both it and the matrix can change
        // between draws.
        displayMatrix.mapRect(screenRect, cropRect);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        displayMatrix.mapRect(image);

        // darken the image around the region
        canvas.drawRect(image.left, image.top, image.right, screenRect.top, outsidePaint);
        canvas.drawRect(image.left, screenRect.bottom, image.right, image.bottom, outsidePaint);
        // The top and bottom strips span the full image width, while the side strips span only the
        // region's height, so no area is darkened twice.
        canvas.drawRect(image.left, screenRect.top, screenRect.left, screenRect.bottom, outsidePaint);
        canvas.drawRect(screenRect.right, screenRect.top, image.right, screenRect.bottom, outsidePaint);

        canvas.drawRect(screenRect, borderPaint);
        // Each handle is a square centred on a corner, half inside and half outside the region.
        float half = handleSize / 2;
        drawHandle(canvas, screenRect.left, screenRect.top, half);
        drawHandle(canvas, screenRect.right, screenRect.top, half);
        drawHandle(canvas, screenRect.left, screenRect.bottom, half);
        drawHandle(canvas, screenRect.right, screenRect.bottom, half);
    }

    private void drawHandle(Canvas canvas, float x, float y, float half) {
        canvas.drawRect(x - half, y - half, x + half, y + half, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Moving and resizing use this point in bitmap pixels, while hitTest gets the raw view
        // point because the touch radius is in view pixels.
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        float x = point[0];
        float y = point[1];

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = hitTest(event.getX(), event.getY());
                lastX = x;
                lastY = y;
                if (mode != MODE_NONE) {
                    // Keeps a scrolling parent from taking over the gesture while the region is
                    // being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false for a touch outside the region means this view gets no more
                // events from that gesture.
                return mode != MODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    moveBy(x - lastX, y - lastY);
                } else if (mode == MODE_RESIZE) {
                    resizeTo(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                // Other actions, such as a second finger going down, are claimed only while a drag
                // is running.
                return mode != MODE_NONE;
        }
    }

    /**
     * A touch near a corner (in view pixels) resizes; one inside the region moves it.
     */
    private int hitTest(float viewX, float viewY) {
        // The region is mapped to view pixels because both the touch point and the radius are in
        // view pixels.
        displayMatrix.mapRect(screenRect, cropRect);
        float[][] corners = {
                {screenRect.left, screenRect.top},
                {screenRect.right, screenRect.top},
                {screenRect.left, screenRect.bottom},
                {screenRect.right, screenRect.bottom}};
        // Corners are tried in the order top-left, top-right, bottom-left, bottom-right. When the
        // region is small enough that several corners lie within the radius, the first one wins.
        for (float[] corner : corners) {
            if (Math.abs(viewX - corner[0]) <= touchRadius && Math.abs(viewY - corner[1]) <= touchRadius) {
                boolean isLeft = corner[0] == screenRect.left;
                boolean isTop = corner[1] == screenRect.top;
                // The anchor is the diagonally opposite corner, taken in bitmap pixels; grabbing
                // the top-left corner anchors the bottom-right one, with dirX = dirY = -1.
                anchorX = isLeft ? cropRect.right : cropRect.left;
                anchorY = isTop ? cropRect.bottom : cropRect.top;
                dirX = isLeft ? -1 : 1;
                dirY = isTop ? -1 : 1;
                return MODE_RESIZE;
            }
        }
        return screenRect.contains(viewX, viewY) ? MODE_MOVE : MODE_NONE;
    }

    private void moveBy(float dx, float dy) {
        // the region stops at the bitmap's edges
        dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
        dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    private void resizeTo(float x, float y) {
        // room between the anchor and the bitmap edge on the dragged side
        float maxW = dirX > 0 ? bitmap.getWidth() - anchorX : anchorX;
        float maxH = dirY > 0 ? bitmap.getHeight() - anchorY : anchorY;
        // The minimum is the on-screen minimum converted to bitmap pixels, but never more than the
        // room available, so the region still fits.
        float minSize = Math.min(minCropSizeOnScreen / displayScale, Math.min(maxW, maxH));

        // Example, density 1 and scale 1: anchor (100, 100) dragged towards the bottom right in a
        // 400 x 300 bitmap gives maxW 300, maxH 200 and minSize 48. A finger at (350, 250) gives w
        // 250 and h 150, and with a 1:1 ratio w drops to 150. A finger on the far side of the
        // anchor gives a negative offset, which the minimum lifts to 48.
        float w = Math.max(minSize, Math.min(maxW, (x - anchorX) * dirX));
        float h = Math.max(minSize, Math.min(maxH, (y - anchorY) * dirY));
        if (aspect > 0) {
            // the smaller side decides, so the region of the ratio still fits the room
            if (w / h > aspect) {
                w = h * aspect;
            } else {
                h = w / aspect;
            }
        }
        // The region grows away from the anchor: for a corner dragged to the left the anchor is
        // the right edge, so left is anchorX - w.
        float left = dirX > 0 ? anchorX : anchorX - w;
        float top = dirY > 0 ? anchorY : anchorY - h;
        cropRect.set(left, top, left + w, top + h);
    }
}
