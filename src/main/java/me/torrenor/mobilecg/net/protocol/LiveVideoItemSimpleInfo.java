/*
 * Describes one live video entry read by fastjson. The JSON keys avatar_url, id, name, observers,
 * enable_validate, cover_url, desc and city land in differently named Java fields, so the
 * @JSONField names, not the field names, must match the server. The class does not extend
 * BaseResult and carries no result code.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class LiveVideoItemSimpleInfo {
	@JSONField(name = "avatar_url")
	private String avatarUrl;
	@JSONField(name = "id")
	private String videoId;
	@JSONField(name = "name")
	private String videoTitle;
	/**
	 * Stays 0 when the key is missing from the JSON, since an int field cannot be null.
	 */
	@JSONField(name = "observers")
	private int audienceNumber;

	/**
	 * Kept as the raw string from the reply; it is not turned into a boolean here.
	 */
	@JSONField(name = "enable_validate")
	private String enableValidate;

	@JSONField(name = "cover_url")
	private String videoCover;

	@JSONField(name = "desc")
	private String videoDesc;

	@JSONField(name = "city")
	private String location;

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public int getAudienceNumber() {
		return audienceNumber;
	}

	public void setAudienceNumber(int audienceNumber) {
		this.audienceNumber = audienceNumber;
	}

	public String getVideoCover() {
		return videoCover;
	}

	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}

	public String getVideoDesc() {
		return videoDesc;
	}

	public void setVideoDesc(String videoDesc) {
		this.videoDesc = videoDesc;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getEnableValidate() {
		return enableValidate;
	}

	public void setEnableValidate(String enableValidate) {
		this.enableValidate = enableValidate;
	}
}
