/*
 * Declares recording control bound to a View, with results going to an OnAudioRecordedListener;
 * stopRecord takes a remove flag.
 */
package me.torrenor.mobilecg.util.interfaces;

import android.view.View;

import me.torrenor.mobilecg.listener.OnAudioRecordedListener;

public interface IAudioRecordHelper {

	void initAudioRecorderButton(View view);

	void setOnAudioRecordedListener(OnAudioRecordedListener onAudioRecordedListener);

	boolean isAudioRecording();

	void stopRecord(boolean remove);

	void dismissAudioRecordStateWindow();

}
