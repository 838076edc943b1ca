/*
 * Turns a raw touch stream into scale, drag and fling calls on one OnGestureListener. Every event
 * goes first to the platform ScaleGestureDetector and then through a switch that follows one
 * finger, with its id in activePointerId and its last position in lastX and lastY. A
 * VelocityTracker, created on ACTION_DOWN and recycled on up or cancel, records the moves for the
 * fling. Drags are held back until the touch slop is passed and are not reported while a pinch is
 * running.
 */
package me.torrenor.mobilecg.views.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector built on the platform ScaleGestureDetector: pinches become onScale, one-finger
 * moves past the touch slop become onDrag, and a fast release after a drag becomes onFling with
 * the finger velocity in pixels per second.
 */
public class ScaleDragDetector implements GestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    /**
     * Both come from ViewConfiguration, in pixels and in pixels per second for this screen.
     */
    private final float minFlingVelocity;

    private OnGestureListener listener;
    private VelocityTracker velocityTracker;
    private int activePointerId = INVALID_POINTER_ID;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite factor is dropped; returning false makes the platform detector
                // keep measuring from the earlier span.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if (listener != null) {
                    listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector sees every event first, so isInProgress is current when the move
        // handling below checks it.
        scaleDetector.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                lastX = ev.getX();
                lastY = ev.getY();
                dragging = false;
                releaseVelocityTracker();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                break;

            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                // If the followed finger is missing from this event, the move is skipped.
                if (index < 0) break;
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dx = x - lastX;
                float dy = y - lastY;
                if (!dragging) {
                    // Until the slop is passed, lastX and lastY stay at the down point, so the
                    // distance is measured from there. With a slop of 16, a move of 10 and then 10
                    // more starts the drag, and the first onDrag gets 20.
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    // While two fingers pinch only the scale is reported; the drag position still
                    // follows so there is no jump when the pinch ends.
                    if (!scaleDetector.isInProgress() && listener != null) {
                        listener.onDrag(dx, dy);
                    }
                    lastX = x;
                    lastY = y;
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // When the followed finger lifts, follow one of the others from its own position.
                int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == activePointerId) {
                    // The followed finger switches to index 0, or to index 1 when index 0 is the
                    // one lifting.
                    int newIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    lastX = ev.getX(newIndex);
                    lastY = ev.getY(newIndex);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // Units of 1000 give velocities in pixels per second, the same units as
                    // minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity(activePointerId);
                    float velocityY = velocityTracker.getYVelocity(activePointerId);
                    // A fling needs a drag and a speed above the platform minimum on either axis;
                    // a tap or a slow release gives none.
                    if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) >= minFlingVelocity && listener != null) {
                        listener.onFling(lastX, lastY, velocityX, velocityY);
                    }
                }
                activePointerId = INVALID_POINTER_ID;
                releaseVelocityTracker();
                break;

            // A cancel never produces a fling.
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
