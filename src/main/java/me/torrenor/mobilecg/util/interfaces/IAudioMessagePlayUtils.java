/*
 * Declares playback control over DuduMessage objects: start with an OnAudioPlayCallback, stop,
 * restart and remove. Its queries return a boolean or the DuduMessage being played.
 */
package me.torrenor.mobilecg.util.interfaces;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.listener.OnAudioPlayCallback;

public interface IAudioMessagePlayUtils {

	void startPlayAudio(DuduMessage message, OnAudioPlayCallback callback);

	void stopPlayingDeletedAudio(String msgUUID);

	boolean isPlaying();

	boolean isSame(DuduMessage message);

	void stopPlay();

	DuduMessage getPlayingMessage();

	void removeAudioMessage(DuduMessage message);

	boolean isEmpty();

	void restart();

}
