/*
 * Short video message player built on ICostumeVideoView. It holds a file name and an audio flag,
 * starts and stops playback of a video message or only its audio by path, and reports state
 * changes through CallBack. Setters return the view itself so calls can be chained.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

import android.view.View;

public interface IShortVideoView extends ICostumeVideoView {
    public void stopPlaying();

    public String getFileName();

    public IShortVideoView setFileName(String fileName);

    public IShortVideoView setWithAudio(boolean withAudio);

    public boolean isWithAudio();

    public IShortVideoView startPlayingVideoMessage(String path);

    public IShortVideoView stopPlayingVideoMessage(String path, boolean delayToNotify, boolean abort);

    public IShortVideoView startPlayingAudioInVideo(String path);

    public void stopPlayingAudioInVideo(String path);

    public IShortVideoView setCallBack(CallBack callBack);

    public interface CallBack {
        public void shortVideoState(View v, int what);
    }

}
