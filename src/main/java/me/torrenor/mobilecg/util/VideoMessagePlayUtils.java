/*
 * Tracks whether the audio of short video messages is playing, and starts or stops it through
 * ShortVideoView or the VoIP manager. A single instance holds a map of flags, one per
 * message-and-file pair, plus fields for the message whose audio was last started.
 * playAudioInVideo flips a flag and drives the view. stopAudioInVideo forces a flag to false. The
 * query methods read the shared fields, and audioPlayEnd and clearAudioPlayingVideo each reset one
 * field without touching the others.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import me.torrenor.mobilecg.activity.view.ShortVideoView;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IVideoMessagePlayUtils;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.listener.VideoPlayCallback;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.voip.VoipAndroid;


public class VideoMessagePlayUtils implements IVideoMessagePlayUtils {

	/**
	 * The sole instance, created lazily by newInstance_.
	 */
	private static VideoMessagePlayUtils instance_;

	/**
	 * Keyed by msgUUID joined to the file name, so "m1" and "a.mp4" give "m1a.mp4". True means the
	 * last toggle started playback, and a missing key reads as false.
	 */
	private Map<String, Boolean> playingMap = new HashMap<String, Boolean>();

	/**
	 * Flag, UUID and view for the message last started by playAudioInVideo. stopAudioInVideo
	 * itself never clears them.
	 */
	private boolean isAudioPlaying = false;
	private String audioPlayingmsgUUID = null;
	private ShortVideoView audioPlayingVideo = null;

	private Context context;

	IFileHandler fileHandler;
	INetHandler netHandler;

	IFile fileUtils;
	IVoipAndroidManager voipAndroidManager;

	private VideoMessagePlayUtils(Context c) {
		this.context = c;
	}

	/**
	 * Synchronized on the class, so two first calls cannot both build an instance. It keeps the
	 * application context rather than the passed one, and runs init_ once right after
	 * construction.
	 */
	public synchronized static VideoMessagePlayUtils newInstance_(Context context) {
		if (instance_ == null) {
			instance_ = new VideoMessagePlayUtils(context.getApplicationContext());
			instance_.init_();
		}
		return instance_;
	}

	/**
	 * Fetches the collaborating singletons with the stored context. It must run before any method
	 * that uses voipAndroidManager.
	 */
	private void init_() {
		voipAndroidManager = VoipAndroidManager.getInstance_(context);
		fileUtils = FileUtils.getInstance_(context);
		fileHandler = FileHandler.getInstance_(context);
		netHandler = NetHandler.getInstance_(context);
		// Replaces the plain handler with the object NetHandlerRetryInvocationHandler.newInstance
		// returns for it, so later calls on netHandler go through that object.
		netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
	}

	/**
	 * Checks without a lock and falls back to the synchronized newInstance_, which checks again.
	 */
	public static VideoMessagePlayUtils getInstance_(Context context) {
		if (instance_ == null) {
			return newInstance_(context);
		}
		return instance_;
	}

	/**
	 * Does nothing for a null view, or for a view whose file name Utils.isNull rejects.
	 */
	@Override
	public void playAudioInVideo(final ShortVideoView videoMessageView, String msgUUID,
								 final VideoPlayCallback callback) {
		Utils.debugFormat("##### playAudioInVideo 1 msgUUid: %s", msgUUID);
		if (videoMessageView != null) {
			String file = videoMessageView.getFileName();
			Utils.debugFormat("##### playAudioInVideo 2 file: %s", file);
			if (Utils.isNull(file)) {
				return;
			}
			String key = msgUUID + file;
			boolean isPlaying = false;
			if (playingMap.containsKey(key)) {
				isPlaying = playingMap.get(key);
			}
			Utils.debugFormat("##### playAudioInVideo 3 isPlaying: %s", isPlaying);

			// The flag is flipped before the view is told. A first call stores true and starts;
			// the next stores false and stops.
			playingMap.put(key, !isPlaying);

			if (isPlaying) {
				Utils.debugFormat("##### playAudioInVideo 4 ");
				// Stopping clears the UUID but leaves audioPlayingVideo pointing at the view.
				this.audioPlayingmsgUUID = null;
				videoMessageView.stopPlayingAudioInVideo(file);
				isAudioPlaying = false;
				if (callback != null) {
					callback.onPlayStop();
				}
			} else {
				Utils.debugFormat("##### playAudioInVideo 5 ");
				this.audioPlayingmsgUUID = msgUUID;
				videoMessageView.startPlayingAudioInVideo(file);
				isAudioPlaying = true;
				this.audioPlayingVideo = videoMessageView;
				if (callback != null) {
					callback.onPlayStart();
				}
			}
		}
	}

	/**
	 * Stops by one of two routes, each setting the matching map flag to false. If the VoIP
	 * manager's current callback is a ShortVideoView.VideoMsgCallback that reports hidden, the
	 * manager stops it by the callback's own UUID and file name, and the passed view and msgUUID
	 * are ignored. Otherwise the passed view stops itself, unless the view or its file name is
	 * null.
	 */
	@Override
	public void stopAudioInVideo(ShortVideoView shortVideoView, String msgUUID, boolean remainVideo) {
		Utils.debugFormat("##### stopAudioInVideo ShortVideoView: %s msgUUID: %s remainVideo: %s", shortVideoView, msgUUID, remainVideo);
		boolean needStopByShortVideoView = true;
		VoipAndroid.VideoMsgPlayerCallback videoMsgPlayerCallback = voipAndroidManager.getVideoMsgPlayerCallback();
		if (shortVideoView != null) {
			Utils.debugFormat("##### stopAudioInVideo 0 shortvideoview callback: %s voip callback: %s, eqaul: %s",
					shortVideoView.getVideoMsgPlayerCallback(), videoMsgPlayerCallback, shortVideoView.getVideoMsgPlayerCallback() == videoMsgPlayerCallback);
		}
		if (videoMsgPlayerCallback != null && videoMsgPlayerCallback instanceof ShortVideoView.VideoMsgCallback) {
			Utils.debug("##### stopAudioInVideo 1");
			ShortVideoView.VideoMsgCallback videoMsgCallback = (ShortVideoView.VideoMsgCallback) videoMsgPlayerCallback;
			if (videoMsgCallback.isHide()) {
				Utils.debugFormat("##### stopAudioInVideo 2 msgUUid: %s ",
										  videoMsgCallback.getMsgUUID());
				needStopByShortVideoView = false;
				// Same key form as in playAudioInVideo, built from the callback's values.
				playingMap.put(videoMsgCallback.getMsgUUID() + videoMsgCallback.getVideoFilename(), false);
				voipAndroidManager.stopPlayingVideoMessage(videoMsgCallback.getVideoFilename(), false, true, videoMsgCallback);
			}
		}

		if (needStopByShortVideoView) {
			Utils.debug("##### stopAudioInVideo 3");
			if (shortVideoView != null) {
				String filePath = shortVideoView.getFileName();
				Utils.debug("##### stopAudioInVideo 4 filePath: " + filePath);
				if (Utils.isNull(filePath)) {
					return;
				}
				Utils.debug("##### stopAudioInVideo 5");
				playingMap.put(msgUUID + filePath, false);
				shortVideoView.stopPlayingVideoMessage(filePath, remainVideo, true);
			}
		}
	}

	/**
	 * Resets only an existing key and never adds one, so an unknown pair stays absent and still
	 * reads as not playing.
	 */
	@Override
	public void changePlayingStatus(String fileName, String msgUUID) {
		String key = msgUUID + fileName;

		if (playingMap.containsKey(key)) {
			playingMap.put(key, false);
		}
	}

	@Override
	public boolean isAudioPlaying() {
		return isAudioPlaying;
	}

	/**
	 * msgUUID must not be null, since equals is called on it; isSame is the null-tolerant check.
	 */
	@Override
	public boolean isAudioPlaying(String msgUUID) {
		return isAudioPlaying && msgUUID.equals(audioPlayingmsgUUID);
	}

	/**
	 * Compares the UUID only and ignores isAudioPlaying, so it can still return true after
	 * audioPlayEnd.
	 */
	@Override
	public boolean isSame(String msgUUID) {
		if (msgUUID == null || this.audioPlayingmsgUUID == null) {
			return false;
		}
		return msgUUID.equals(this.audioPlayingmsgUUID);
	}

	/**
	 * Stops the remembered view with remainVideo true, then forgets the view. It does nothing once
	 * clearAudioPlayingVideo has run.
	 */
	@Override
	public void stopPlayCurrentVideoAudio() {
		if (audioPlayingVideo != null) {
			stopAudioInVideo(audioPlayingVideo, audioPlayingmsgUUID, true);
			audioPlayingVideo = null;
		}
	}

	@Override
	public void clearAudioPlayingVideo() {
		audioPlayingVideo = null;
	}

	/**
	 * Stops only when the playing flag is set and msgUUID equals the current UUID; a null on
	 * either side does nothing.
	 */
	@Override
	public void stopPlayingDeletedVideo(String msgUUID) {
		if (msgUUID != null
				&& audioPlayingmsgUUID != null
				&& this.isAudioPlaying()
				&& TextUtils.equals(msgUUID, this.audioPlayingmsgUUID)) {
			this.stopPlayCurrentVideoAudio();
		}
	}

	/**
	 * Clears only the flag; the UUID, view and map entry stay as they were.
	 */
	@Override
	public void audioPlayEnd() {
		isAudioPlaying = false;
	}

	@Override
	public String getAudioPlayingMsgUUID() {
		return audioPlayingmsgUUID;
	}

}
