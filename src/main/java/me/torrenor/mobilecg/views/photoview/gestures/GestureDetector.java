/*
 * Contract for a detector that takes MotionEvents, reports whether a scale gesture is under way,
 * and passes gestures to a registered listener.
 */
package me.torrenor.mobilecg.views.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
