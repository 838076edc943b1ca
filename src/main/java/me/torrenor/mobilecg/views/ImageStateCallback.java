/*
 * Callbacks for an image load: success with size and rotation, failure, progress and release.
 */
package me.torrenor.mobilecg.views;

public interface ImageStateCallback {
    void onSuccess(int width, int height, int rotate, int c);
    void onFailure();
    void onProgress(int progress);
    void onRelease();
}
