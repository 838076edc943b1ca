/*
 * Declares playback control for the audio of video messages, tracked by message UUID. Calls start
 * and stop it on a ShortVideoView, ask whether anything or a given UUID is playing, and stop
 * playback when a message is deleted.
 */
package me.torrenor.mobilecg.handler.interfaces;

import me.torrenor.mobilecg.activity.view.ShortVideoView;
import me.torrenor.mobilecg.listener.VideoPlayCallback;

public interface IVideoMessagePlayUtils {
    void playAudioInVideo(ShortVideoView shortVideoView, String audioPlayingMsgUUID, VideoPlayCallback callback);
    void stopAudioInVideo(ShortVideoView shortVideoView, String audioPlayingMsgUUID, boolean b);
    void stopPlayCurrentVideoAudio();
    String getAudioPlayingMsgUUID();
    void clearAudioPlayingVideo();
    void audioPlayEnd();
    boolean isAudioPlaying();
    boolean isAudioPlaying(String audioPlayingMsgUUID);
    boolean isSame(String msgUuid);
    void changePlayingStatus(String msgUuid, String msgAction);
    void stopPlayingDeletedVideo(String deletedMsgUUID);
}
