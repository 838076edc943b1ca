/*
 * Reads a VideoSceneInfo from the key info beside the BaseResult fields.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class VideoSceneResult extends BaseResult {

	@JSONField(name = "info")
	VideoSceneInfo videoSceneInfo;

	public VideoSceneInfo getVideoSceneInfo() {
		// Each call copies this reply's result code into the inner info so that it carries the
		// outer status; null is returned unchanged.
		if (videoSceneInfo != null) {
			videoSceneInfo.setResultCode(getResultCode());
		}
		return videoSceneInfo;
	}

	public void setVideoSceneInfo(VideoSceneInfo videoSceneInfo) {
		this.videoSceneInfo = videoSceneInfo;
	}
}
