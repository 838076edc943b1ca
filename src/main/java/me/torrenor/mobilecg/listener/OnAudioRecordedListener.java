/*
 * Single callback giving a finished recording's duration and its file path.
 */
package me.torrenor.mobilecg.listener;

public interface OnAudioRecordedListener {

    void onAudioRecorded(int duration, String audioPath);
}
