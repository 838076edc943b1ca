/*
 * Adds zoom and pan to CGImageView by drawing the image through drawMatrix, which sits on top of
 * the fit-centre placement set on the Drawee hierarchy. Touches go to a platform tap detector for
 * single and double taps and to ScaleDragDetector, which calls back onScale, onDrag and onFling.
 * Each of these changes drawMatrix and then calls checkBounds, so the image stays over the view or
 * centred in it. Animated zooms and flings run as runnables posted each frame, with
 * currentAnimation telling the live one apart. innerStateCallback records the final image size,
 * which getFittedRect needs, and the zoom resets on every load, size change and release.
 */
package me.torrenor.mobilecg.views.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.common.ResizeOptions;

import me.torrenor.mobilecg.constant.ImageLoadType;
import me.torrenor.mobilecg.listener.OnPhotoTapListener;
import me.torrenor.mobilecg.views.CGImageView;
import me.torrenor.mobilecg.views.ImageStateCallback;
import me.torrenor.mobilecg.views.photoview.gestures.GestureDetector;
import me.torrenor.mobilecg.views.photoview.gestures.OnGestureListener;
import me.torrenor.mobilecg.views.photoview.gestures.ScaleDragDetector;

/**
 * A CGImageView whose image can be zoomed by pinch and double tap and moved by drag and fling.
 * The image is fitted inside the view (fit centre) and the zoom is a matrix applied when drawing;
 * {@link #getDisplayRect()} tells where the image is shown. Gestures start once the final image is
 * set; each new load goes back to the fitted size.
 */
public class PhotoView extends CGImageView implements OnGestureListener {

    /**
     * Zoom limits relative to the fitted image: pinch is clamped to MIN..MAX, and double tap
     * toggles between MIN and MID.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;

    /**
     * Which horizontal image edges touch the padded view area after checkBounds; onDrag uses this
     * to hand the gesture to the parent.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array for getScale, reused on every call.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Scratch rect for getDisplayRect; callers get a copy, so this one can be reused.
     */
    private final RectF displayRect = new RectF();
    private final Interpolator zoomInterpolator = new AccelerateDecelerateInterpolator();

    private GestureDetector scaleDragDetector;
    private android.view.GestureDetector tapDetector;
    private OverScroller scroller;
    /**
     * The zoom or fling runnable now running, or null; a runnable stops once it no longer matches
     * this field.
     */
    private Runnable currentAnimation;

    private ImageStateCallback imageStateCallback;
    private OnPhotoTapListener photoTapListener;

    // Size of the final image, 0 until it is set
    private int imageWidth;
    private int imageHeight;

    public PhotoView(Context context) {
        super(context);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    private void init() {
        // Fit centre, so the shown image is the box the drawing layer above it is sized to.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        scroller = new OverScroller(getContext());
        scaleDragDetector = new ScaleDragDetector(getContext());
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(getContext(), new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null) {
                    photoTapListener.onPhotoTap(PhotoView.this, e.getX(), e.getY());
                } else {
                    // Without a tap listener, a single tap counts as a click on the view.
                    performClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoom in to the middle scale at the tap; from there (or further) go back to fit.
                float target = getScale() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }
        });
        // The parent view's listener is replaced so the image size is known here as well; the
        // caller's callback is still told everything.
        super.setImageStateCallback(innerStateCallback);
    }

    @Override
    public void setImageStateCallback(ImageStateCallback imageStateCallback) {
        // Stored rather than passed up, because the parent already holds innerStateCallback, which
        // forwards every event to this one.
        this.imageStateCallback = imageStateCallback;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener photoTapListener) {
        this.photoTapListener = photoTapListener;
    }

    @Override
    public void load(String url, ImageLoadType loadType, int thumbSize, ResizeOptions resizeOptions,
                     OptionParams optionParams) {
        // A new image starts unzoomed, and gestures wait for its size.
        imageWidth = 0;
        imageHeight = 0;
        resetZoom();
        super.load(url, loadType, thumbSize, resizeOptions, optionParams);
    }

    /**
     * Goes back to the fitted, unzoomed image.
     */
    public void resetZoom() {
        // Stops a running zoom or fling first, or it would keep changing the matrix after the
        // reset.
        cancelAnimation();
        drawMatrix.reset();
        invalidate();
    }

    /**
     * Current zoom, 1 for the fitted image.
     */
    public float getScale() {
        // Reads the x scale; only uniform scales and translations are ever applied to the matrix
        // here, so the x and y scales are equal.
        drawMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * A copy of the zoom matrix applied on top of the fitted image.
     */
    public Matrix getDisplayMatrix() {
        return new Matrix(drawMatrix);
    }

    /**
     * Where the image is shown now, in view coordinates, or null before the final image is set.
     */
    public RectF getDisplayRect() {
        // The zoom matrix is applied to the fitted box, so at identity the result equals the
        // fitted box.
        if (!getFittedRect(displayRect)) return null;
        drawMatrix.mapRect(displayRect);
        return new RectF(displayRect);
    }

    /**
     * The image box inside the padded view area, without zoom. False when sizes are unknown.
     */
    private boolean getFittedRect(RectF out) {
        float areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (imageWidth <= 0 || imageHeight <= 0 || areaWidth <= 0 || areaHeight <= 0) return false;
        // Fit-centre: a 2000 x 1000 image in a 1000 x 1000 area gives fit 0.5 and a 1000 x 500 box
        // with its top at 250.
        float fit = Math.min(areaWidth / imageWidth, areaHeight / imageHeight);
        float width = imageWidth * fit;
        float height = imageHeight * fit;
        float left = getPaddingLeft() + (areaWidth - width) / 2;
        float top = getPaddingTop() + (areaHeight - height) / 2;
        out.set(left, top, left + width, top + height);
        return true;
    }

    /**
     * Moves the matrix so the image covers the view where it is larger than the view and is
     * centred where it is smaller. Returns which horizontal edge the image now touches.
     */
    private int checkBounds() {
        // Works on the zoomed box; with no image size nothing moves, and the image counts as
        // touching both edges.
        RectF rect = getDisplayRect();
        if (rect == null) return EDGE_BOTH;
        float areaLeft = getPaddingLeft();
        float areaTop = getPaddingTop();
        float areaRight = getWidth() - getPaddingRight();
        float areaBottom = getHeight() - getPaddingBottom();

        float dy = 0;
        // An image no taller than the area is centred; a taller one is only moved to close a gap
        // at the top or bottom.
        if (rect.height() <= areaBottom - areaTop) {
            dy = (areaTop + areaBottom) / 2 - rect.centerY();
        } else if (rect.top > areaTop) {
            dy = areaTop - rect.top;
        } else if (rect.bottom < areaBottom) {
            dy = areaBottom - rect.bottom;
        }

        float dx = 0;
        int edge;
        // The >= and <= make an image lying exactly on an edge count as being at that edge, which
        // onDrag needs in order to let the parent take over. Example: an area from 0 to 1000 and
        // an image from 0 to 2000 give dx 0 and EDGE_LEFT.
        if (rect.width() <= areaRight - areaLeft) {
            dx = (areaLeft + areaRight) / 2 - rect.centerX();
            edge = EDGE_BOTH;
        } else if (rect.left >= areaLeft) {
            dx = areaLeft - rect.left;
            edge = EDGE_LEFT;
        } else if (rect.right <= areaRight) {
            dx = areaRight - rect.right;
            edge = EDGE_RIGHT;
        } else {
            edge = EDGE_NONE;
        }
        // Applied after the zoom, so the correction is in view pixels.
        drawMatrix.postTranslate(dx, dy);
        return edge;
    }

    /*******************
     * touch handling  *
     *******************/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the final image is set the Drawee handles the touch (e.g. tap to retry).
        if (imageWidth <= 0 || imageHeight <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running fling or zoom, so the finger takes over at once.
            cancelAnimation();
            // Keep the gesture from the parent (a pager) until a drag reaches an image edge.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Both detectors see every event, whatever either of them returns.
        tapDetector.onTouchEvent(event);
        scaleDragDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags during a pinch are ignored, since the scale callback moves the image then.
        if (scaleDragDetector.isScaling()) return;
        drawMatrix.postTranslate(dx, dy);
        // The drag is applied first and then pulled back within bounds, so a drag past an edge
        // stops at that edge.
        int edge = checkBounds();
        invalidate();
        // At the edge the drag is heading past, the parent may take the gesture over.
        ViewParent parent = getParent();
        // At an edge, a move of under 1 pixel keeps the gesture here. EDGE_BOTH, meaning the image
        // is no wider than the view, hands over on any drag.
        if (parent != null && (edge == EDGE_BOTH || (edge == EDGE_LEFT && dx >= 1f)
                || (edge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) return;
        float areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The scroller runs over the distance the image may still travel each way.
        int minX = 0, maxX = 0, minY = 0, maxY = 0;
        if (rect.width() > areaWidth) {
            // Example: an area from 0 to 1000 and an image from -300 to 1700 give minX -700 and
            // maxX 300, so the image may still travel 700 pixels left and 300 pixels right.
            minX = Math.round(getWidth() - getPaddingRight() - rect.right);
            maxX = Math.round(getPaddingLeft() - rect.left);
        }
        if (rect.height() > areaHeight) {
            minY = Math.round(getHeight() - getPaddingBottom() - rect.bottom);
            maxY = Math.round(getPaddingTop() - rect.top);
        }
        // There is nothing to fling when the image fits both ways.
        if (minX == maxX && minY == maxY) return;
        cancelAnimation();
        // The fling starts at 0, so scroller positions are offsets from the current placement;
        // FlingRunnable applies the change between frames.
        scroller.fling(0, 0, Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
        currentAnimation = new FlingRunnable();
        ViewCompat.postOnAnimation(this, currentAnimation);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Example: scale 2.5 and factor 1.5 give target 3, so the matrix scales by 1.2 about the
        // focus. At a limit the target equals the scale and nothing changes.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        if (scale <= 0 || target == scale) return;
        drawMatrix.postScale(target / scale, target / scale, focusX, focusY);
        checkBounds();
        invalidate();
    }

    private void zoomTo(float targetScale, float focusX, float focusY) {
        cancelAnimation();
        // Starts from the current scale, which may lie between the fixed steps after a pinch.
        currentAnimation = new ZoomRunnable(getScale(), targetScale, focusX, focusY);
        ViewCompat.postOnAnimation(this, currentAnimation);
    }

    private void cancelAnimation() {
        if (currentAnimation != null) {
            // Clearing currentAnimation also stops a runnable that is already queued, because each
            // runnable checks the field before acting.
            removeCallbacks(currentAnimation);
            currentAnimation = null;
        }
        if (scroller != null) {
            scroller.forceFinished(true);
        }
    }

    /*******************
     * drawing         *
     *******************/

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The zoom is applied to the canvas around the parent's drawing, so the fit-centre image
        // and everything the parent draws move together.
        canvas.concat(drawMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fitted box moved, so an old zoom would no longer line up.
        resetZoom();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posted runnables so they do not keep changing the matrix of a detached view.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Animates the scale from startScale to targetScale over ZOOM_DURATION milliseconds about a
     * fixed focus point.
     */
    private class ZoomRunnable implements Runnable {
        private final long startTime = System.currentTimeMillis();
        private final float startScale;
        private final float targetScale;
        private final float focusX;
        private final float focusY;

        ZoomRunnable(float startScale, float targetScale, float focusX, float focusY) {
            this.startScale = startScale;
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
        }

        @Override
        public void run() {
            if (currentAnimation != this) return;
            // Progress runs from 0 to 1. At 100 ms into the 200 ms zoom, t is 0.5 and the
            // interpolator also gives 0.5, so a zoom from 1 to 2 is at 1.5.
            float t = Math.min(1f, (System.currentTimeMillis() - startTime) * 1f / ZOOM_DURATION);
            float scale = startScale + (targetScale - startScale) * zoomInterpolator.getInterpolation(t);
            float current = getScale();
            if (current > 0) {
                // Scales by the ratio to the current scale, so each frame lands on the absolute
                // value for that time even if the matrix changed since the last frame.
                drawMatrix.postScale(scale / current, scale / current, focusX, focusY);
                checkBounds();
                invalidate();
            }
            if (t < 1f) {
                // Reposted until t reaches 1; the last frame sets exactly targetScale.
                ViewCompat.postOnAnimation(PhotoView.this, this);
            } else {
                currentAnimation = null;
            }
        }
    }

    /**
     * Moves the image by the scroller's change in position on each frame until the fling ends.
     */
    private class FlingRunnable implements Runnable {
        private int lastX = 0;
        private int lastY = 0;

        @Override
        public void run() {
            if (currentAnimation != this) return;
            if (!scroller.computeScrollOffset()) {
                currentAnimation = null;
                return;
            }
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            // Only the change since the last frame is applied, since the matrix already holds the
            // earlier steps.
            drawMatrix.postTranslate(x - lastX, y - lastY);
            // The image is clamped on every step, so a fling stops at the edge.
            checkBounds();
            invalidate();
            lastX = x;
            lastY = y;
            ViewCompat.postOnAnimation(PhotoView.this, this);
        }
    }

    private final ImageStateCallback innerStateCallback = new ImageStateCallback() {
        @Override
        public void onSuccess(int width, int height, int imageWidth, int imageHeight) {
            // Written with PhotoView.this because the parameters share the field names.
            PhotoView.this.imageWidth = imageWidth;
            PhotoView.this.imageHeight = imageHeight;
            // The zoom starts over for the new image, because the fitted box has changed.
            resetZoom();
            if (imageStateCallback != null) {
                imageStateCallback.onSuccess(width, height, imageWidth, imageHeight);
            }
        }

        @Override
        public void onFailure() {
            if (imageStateCallback != null) {
                imageStateCallback.onFailure();
            }
        }

        @Override
        public void onProgress(int progress) {
            if (imageStateCallback != null) {
                imageStateCallback.onProgress(progress);
            }
        }

        @Override
        public void onRelease() {
            // Clearing the size sends touches back to the parent view and makes getDisplayRect
            // return null.
            imageWidth = 0;
            imageHeight = 0;
            resetZoom();
            if (imageStateCallback != null) {
                imageStateCallback.onRelease();
            }
        }
    };
}
