/*
 * Drives playback of voice messages in a chat list and mirrors its state onto the list adapter.
 * playOneAudioMessage starts playback through audioMessagePlayUtils with a callback whose events
 * switch the speaker, toggle the adapter's play animation and notify CallService when a message
 * ends. Most UI changes, and the later search for the next unread message, are posted through
 * UiThreadExecutor. Every collaborator is fetched in init_, which the constructor runs before the
 * handler is returned.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;

import me.torrenor.mobilecg.adapter.BaseChatListAdapter;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.interfaces.IAudioHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobilecg.listener.OnAudioPlayCallback;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.util.AudioMessagePlayUtils;
import me.torrenor.mobilecg.util.AudioUtils;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IAudioMessagePlayUtils;
import me.torrenor.mobilecg.util.interfaces.IAudioUtils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;

public class AudioHandler implements IAudioHandler {

	private Context context_;

	ISpeakerHandler speakerHandler;
	IDBHandler dbHandler;
	INetHandler netHandler;
	IConfig config;
	IFile fileUtils;
	IFileHandler fileHandler;
	IAudioUtils audioUtils;
	IAudioMessagePlayUtils audioMessagePlayUtils;

	private AudioHandler(Context context) {
		context_ = context;
		init_();
	}

	/**
	 * Each call builds a new handler with its own set of collaborators.
	 */
	public static AudioHandler getInstance_(Context context) {
		return new AudioHandler(context);
	}

	private void init_() {
		speakerHandler = SpeakerHandler.getInstance_(context_);
		dbHandler = DBHandler.getInstance_(context_);
		netHandler = NetHandler.getInstance_(context_);
		// Calls to netHandler go through the proxy that NetHandlerRetryInvocationHandler creates
		// around the plain network handler.
		netHandler = (INetHandler) NetHandlerRetryInvocationHandler
				.newInstance(netHandler);
		config = ConfigHandler.getInstance_(context_);
		fileUtils = FileUtils.getInstance_(context_);
		fileHandler = FileHandler.getInstance_(context_);
		audioUtils = AudioUtils.getInstance_(context_);
		audioMessagePlayUtils = AudioMessagePlayUtils.getInstance_(context_);
		speakerHandler = SpeakerHandler.getInstance_(context_);
	}

	void delayToPlayNextUnreadMessage(BaseChatListAdapter adapter,
			boolean isMine, String msgUUID) {
		// The check runs 500 ms later on the UI thread, after the completion path has already
		// stopped the player and removed the finished message.
		UiThreadExecutor.runTask(() -> {
			delayToPlayNextUnreadMessage_(adapter, isMine, msgUUID);
		}, 500);
	}

	void delayToPlayNextUnreadMessage_(BaseChatListAdapter adapter,
			boolean isMine, String msgUUID) {
		// Auto-advance happens only for messages not sent by this user, and only when
		// audioMessagePlayUtils reports empty; the adapter then looks up the next unread message
		// relative to msgUUID.
		if (!isMine) {
			if (audioMessagePlayUtils.isEmpty()) {
				adapter.getNextUnreadMessage(msgUUID);
			}
		}
	}

	public void stopPlay() {
		if (audioMessagePlayUtils.isPlaying()) {
			Utils.debug("AudioHandler stopPlay");
			audioMessagePlayUtils.stopPlay();
		}
	}

	public void stopPlayingDeletedAudio(String deletedMessageUUID) {
		if (audioMessagePlayUtils.isPlaying()) {
			audioMessagePlayUtils.stopPlayingDeletedAudio(deletedMessageUUID);
		}
	}

	@Override
	public boolean isPlaying() {
		return audioMessagePlayUtils.isPlaying();
	}

	public void playOneAudioMessage(BaseChatListAdapter adapter,
			DuduMessage message, boolean isMine) {
		// Tapping while something plays acts as a toggle: playback stops, the tapped message is
		// removed from the player and its button is reset; if it is the same message, nothing more
		// happens, otherwise the new message is started below.
		if (audioMessagePlayUtils.isPlaying()) {
			Utils.debug("playOneAudioMessage isPlaying . stopPlay");
			audioMessagePlayUtils.stopPlay();
			audioMessagePlayUtils.removeAudioMessage(message);
			stopPlayUI(adapter, message);
			if (audioMessagePlayUtils.isSame(message)) {
				return;
			}
		} else if (audioMessagePlayUtils.isSame(message)) {
			Utils.debug("playOneAudioMessage isSame . restart");
		}

		audioMessagePlayUtils.startPlayAudio(message, new OnAudioPlayCallback() {

			@Override
			public void updateUi(DuduMessage data) {
			}

			@Override
			public void playStopped(DuduMessage data) {
				Utils.debug("playOneAudioMessage startPlayAudio playStopped.");
				// A stop clears the adapter's playing state, reports progress 0 and turns the play
				// animation off, and CallService is told playback is over.
				CallService.getInstance().voiceMessagePlayOver();
				adapter.stopPlayAudio(data.getMsgUUID());
				updateVoicePlayProgress(data, isMine, 0);
				AudioHandler.this.stopPlayUI(adapter, data);
				CallService.getInstance().voiceMessagePlayOver();
			}

			@Override
			public void playStarted(DuduMessage data) {
				Utils.debug("playOneAudioMessage startPlayAudio playStarted.");
				// The speaker is switched with the negation of the loudspeaker setting before the
				// play animation starts.
				speakerHandler.changeSpeaker(!config.isLoudSpeaker());
				AudioHandler.this.startPlayUI(adapter, data);
			}

			@Override
			public void onProgress(DuduMessage data, double percent) {
				updateVoicePlayProgress(data, isMine, percent);
				// Exactly 1.0 counts as completion: UI reset, player stopped, message removed,
				// then the delayed auto-advance and the CallService notification; lower values
				// only update progress.
				if (percent == 1) {
					Utils.debug("playOneAudioMessage startPlayAudio progress == 1.0.");
					AudioHandler.this.stopPlayUI(adapter, data);
					audioMessagePlayUtils.stopPlay();
					audioMessagePlayUtils.removeAudioMessage(data);
					AudioHandler.this.delayToPlayNextUnreadMessage(adapter,
							isMine, data.getMsgUUID());
					CallService.getInstance().voiceMessagePlayOver();
				}

			}
		});
	}

	public void updateVoicePlayProgress(DuduMessage message, boolean isMine,
			double percent) {
		UiThreadExecutor.runTask(() -> {
			updateVoicePlayProgress_(message, isMine, percent);
		});

	}

	void updateVoicePlayProgress_(DuduMessage message, boolean isMine,
			double percent) {

	}

	public void startPlayUI(BaseChatListAdapter adapter, DuduMessage data) {
		UiThreadExecutor.runTask(() -> {
			startPlayUI_(adapter, data);
		});
	}

	void startPlayUI_(BaseChatListAdapter adapter, DuduMessage data) {
		setPlayBtnUi(adapter, data.getMsgUUID(), true, true);
	}

	public void stopPlayUI(BaseChatListAdapter adapter, DuduMessage data) {
		UiThreadExecutor.runTask(() -> {
			stopPlayUI_(adapter, data);
		});
	}

	void stopPlayUI_(BaseChatListAdapter adapter, DuduMessage data) {
		setPlayBtnUi(adapter, data.getMsgUUID(), false, true);
	}

	/**
	 * Both callers pass changeUi as true and differ only in start, which turns the adapter's
	 * animation on or off for the given UUID.
	 */
	private void setPlayBtnUi(BaseChatListAdapter adapter, String uuid,
			boolean start, boolean changeUi) {
		adapter.setAudioAnimation(uuid, start, changeUi);
	}
}
