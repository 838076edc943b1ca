/*
 * Routes an offline message to one of two converters according to its message type, as a lazily
 * created singleton. init_ fetches the video-call converter singleton and the short-video
 * converter singleton. convert compares getMsgType case-insensitively and passes the message on to
 * the matching converter.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.interfaces.IOfflineMessageConverter;

public class OfflineMessageConverter implements IOfflineMessageConverter {

	IOfflineMessageConverter videoCallConverter;
	IOfflineMessageConverter shortVideoConverter;
	private Context context_;

	private static OfflineMessageConverter instance_;

	private OfflineMessageConverter(Context context) {

		context_ = context.getApplicationContext();

	}

	/**
	 * The unsynchronized check only skips the call. newInstance_ checks again under the class lock
	 * before building the instance.
	 */
	public static OfflineMessageConverter getInstance_(Context context) {
		if (instance_ == null) {
			instance_ = newInstance_(context);
		}
		return instance_;
	}

	public static synchronized OfflineMessageConverter newInstance_(
			Context context) {
		if (instance_ == null) {
			instance_ = new OfflineMessageConverter(
					context.getApplicationContext());
			instance_.init_();
		}
		return instance_;
	}

	private void init_() {
		videoCallConverter = VideoCallConverter.getInstance_();
		shortVideoConverter = ShortVideoConverter.getInstance_();
	}

	@Override
	public void convert(DuduMessage duduMessage) {
		// video_type and voice_type go to the short-video converter, and video_call and audio_call
		// to the video-call converter. Any other type is ignored, and a null type throws
		// NullPointerException on the first equalsIgnoreCase.
		if (duduMessage.getMsgType().equalsIgnoreCase("video_type")
				|| duduMessage.getMsgType().equalsIgnoreCase("voice_type")) {
			shortVideoConverter.convert(duduMessage);
		} else if (duduMessage.getMsgType().equalsIgnoreCase("video_call")
				|| duduMessage.getMsgType().equalsIgnoreCase("audio_call")) {
			videoCallConverter.convert(duduMessage);
		}
	}

}
