/*
 * Receives recording events: byte chunks with a length and an end flag, plus start, over,
 * progress, volume and failure.
 */
package me.torrenor.mobilecg.listener;

/**
 * data callback
 */

public interface AudioRecordListener {

    void onRecordData(byte[] data, int len, boolean isEndData);

    void onRecordStart();

    void onRecordOver();

    void onRecordProgress(int process);

    void onVolumeChanged(int volume);

    void onRecordFail();
}
