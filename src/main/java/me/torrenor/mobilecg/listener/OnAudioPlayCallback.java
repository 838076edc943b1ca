/*
 * Per-message audio playback callbacks: start, stop, progress as a double, and a request to
 * refresh that message's UI.
 */
package me.torrenor.mobilecg.listener;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public interface OnAudioPlayCallback {

    void playStarted(DuduMessage message);

    void playStopped(DuduMessage message);

    void onProgress(DuduMessage message, double progress);

    void updateUi(DuduMessage message);
}
