/*
 * One callback reporting a recording's paths, width, success, duration and face-camera flag.
 */
package me.torrenor.mobilecg.listener;

public interface OnVideoRecorderListener {

    void onVideoRecorded(String videoPath, String thumbPath, int width, boolean success, int duration, boolean isFaceCam);
}
