/*
 * Declares playback of one DuduMessage through a BaseChatListAdapter with a left/right flag, plus
 * stop, a playing query and stop by audio path.
 */
package me.torrenor.mobilecg.handler.interfaces;

import me.torrenor.mobilecg.adapter.BaseChatListAdapter;
import me.torrenor.mobilecg.database.entity.DuduMessage;

public interface IAudioHandler {

    void playOneAudioMessage(BaseChatListAdapter adapter, DuduMessage data, boolean isLeft);

    void stopPlay();

    boolean isPlaying();

    void stopPlayingDeletedAudio(String audioPath);
}
