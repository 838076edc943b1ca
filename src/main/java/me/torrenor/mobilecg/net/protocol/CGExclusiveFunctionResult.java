/*
 * Carries two feature flags from the supportAudio and supportVideo JSON keys. Both default to
 * true, so a response that omits a key leaves that feature enabled.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class CGExclusiveFunctionResult extends BaseResult implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable for as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -2405776973028090813L;

	/**
	 * 支持实时语音
	 */
	@JSONField(name="supportAudio")
	private boolean isSupportAudio = true;
	/**
	 * 支持实时视频
	 */
	@JSONField(name="supportVideo")
	private boolean isSupportVideo = true;
	
	
	
	public void setSupportAudio(boolean isSupportAudio) {
		this.isSupportAudio = isSupportAudio;
	}
	public void setSupportVideo(boolean isSupportVideo) {
		this.isSupportVideo = isSupportVideo;
	}
	
	
	
	/**
	 * 是否可以实时语音
	 */
	public boolean isSupportAudio() {
		return isSupportAudio;
	}
	/**
	 * 是否可以实时视频
	 */
	public boolean isSupportVideo() {
		return isSupportVideo;
	}

	@Override
	public String toString() {
		return "CGExclusiveFunctionResult[support audio=" + (isSupportAudio ? "true" : "false")
				+ " support video=" + (isSupportVideo ? "true" : "false") + "]";
	}
	
	
}
