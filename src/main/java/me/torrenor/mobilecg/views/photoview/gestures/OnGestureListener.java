/*
 * Callback that receives drag deltas, fling start points with their velocities, and scale factors
 * about a focus point, as delivered by a gesture detector.
 */
package me.torrenor.mobilecg.views.photoview.gestures;

public interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX, float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);

}
