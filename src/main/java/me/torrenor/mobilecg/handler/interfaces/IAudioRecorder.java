/*
 * Declares a recorder: start writing to a file path with an AudioRecordListener, stop with a
 * cancel flag, and query state, file and durations.
 */
package me.torrenor.mobilecg.handler.interfaces;

import me.torrenor.mobilecg.listener.AudioRecordListener;

public interface IAudioRecorder {
    void startRecord(String file, AudioRecordListener listener);

    void stopRecord(boolean isCancel);

    boolean isRecording();

    int getAudioRecordedMs();

    void releaseAudioRecordListener();

    String getRecordingFile();

    int getAudioDuration();

    int getAudioDurationMs();
}
