/*
 * Playback callbacks: start, integer progress, and end with a string identifier.
 */
package me.torrenor.mobilecg.listener;

public interface OnVideoPlayCallback {

    void end(String cid);

    void start();

    void progress(int progress);
}
