/*
 * Single callback passing progress as a double together with an integer position.
 */
package me.torrenor.mobilecg.listener;

public interface PlayProgressCallback {

    void onProgress(double progress, int position);

}
