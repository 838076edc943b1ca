/*
 * Declares play and record operations on audio file paths that report through nested AudioUtils
 * callback types and a PlayProgressCallback. play carries an int audioId, and isSameAudio takes
 * the same kind of id.
 */
package me.torrenor.mobilecg.util.interfaces;

import me.torrenor.mobilecg.listener.PlayProgressCallback;
import me.torrenor.mobilecg.util.AudioUtils;

public interface IAudioUtils {
	public void play(String audioPath, int audioId, AudioUtils.PlayStatusCallBack playStatusCallBack);

	void stopPlay(AudioUtils.StopPlaySuccessCallback stopPlaySuccessCallback);

	boolean isSameAudio(int audioId);

	void startRecord(String audioPath, AudioUtils.StartRecordCallback startRecordCallback);

	void finishRecord();

	void setPlayProgressCallback(PlayProgressCallback playProgressCallback);

	long getAudioFileDuration(String uri);
}
