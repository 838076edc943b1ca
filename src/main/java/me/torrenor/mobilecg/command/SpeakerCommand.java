/*
 * Switches call audio between the earpiece and the speaker. A caller chains setIsPickup and then
 * execute, and the chosen mode is passed to voipAndroidManager.setUseEarpiece. A plugged-in wired
 * headset forces earpiece mode, whatever the flag says.
 */
package me.torrenor.mobilecg.command;

import android.content.Context;
import android.media.AudioManager;

import me.torrenor.mobilecg.command.interfaces.Command;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.util.Utils;

/**
 * 切换听筒或外放
 */
public class SpeakerCommand implements Command {

	private Context context_;
	AudioManager audioManager;
	/**
	 * Defaults to false, so calling execute without setIsPickup passes false unless a wired
	 * headset is on.
	 */
	boolean isPickup;
	IVoipAndroidManager voipAndroidManager;
	
	private SpeakerCommand(Context context) {
		context_ = context;
		audioManager = (AudioManager)context_.getSystemService(Context.AUDIO_SERVICE);
		voipAndroidManager = VoipAndroidManager.getInstance_(context_);
	}
	
	/**
	 * Each call returns a new command whose flag starts out false.
	 */
	public static SpeakerCommand getInstance_(Context context) {
		return new SpeakerCommand(context);
	}
	
	public SpeakerCommand setIsPickup(boolean isPickup) {
		this.isPickup = isPickup;
		return this;
	}
	
	@Override
	public void execute() {
		doChangeSpeaker(isPickup);
	}

	/**
	 * 设置是否使用听筒模式
	 */
	private void doChangeSpeaker(boolean isPickup) {
		Utils.debug("ChangeSpeaker start");
		// The timing is used only in the debug log.
		long start = System.currentTimeMillis();
		boolean isEarPiece = isEarPiece(isPickup);
		
		voipAndroidManager.setUseEarpiece(isEarPiece);
		Utils.debug("ChangeSpeaker "+(System.currentTimeMillis()-start)+" isPickup: "+isPickup+" earpiece: "+isEarPiece);
	}
	
	/**
	 * With a headset on it returns true; otherwise it returns the flag, so isPickup=false with no
	 * headset gives false.
	 */
	private boolean isEarPiece(boolean isPickup) {
		// 插着耳机时总是走听筒模式
		if (isEarphoneOn()) {
			return true;
		}
		
		return isPickup;
	}
	
	public boolean isEarphoneOn() {
		// Only wired headsets count here, because this is AudioManager's wired-headset check.
		return audioManager.isWiredHeadsetOn();
	}

}
