/*
 * Holds a live room's connection details as fastjson reads them from a server reply, on top of the
 * shared BaseResult fields. Each @JSONField name maps a snake_case JSON key onto its field, so
 * renaming a Java field is harmless, but changing a name string breaks parsing. Callers read the
 * parsed values through the getters, and toString prints every field for logs.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Arrays;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class LiveVideoInfo extends BaseResult {
	@JSONField(name = "room_id")
	String liveId;
	@JSONField(name = "rtmp_server")
	String[] rtmpServer;
	@JSONField(name = "ssrc")
	int ssrc;
	@JSONField(name = "csrc")
	int csrc;
	@JSONField(name = "udp_server")
	UDPServerInfo[] udpServer;
	@JSONField(name = "client_push")
	boolean clientPush;

	@JSONField(name = "chat_room_id")
	String chatRoomId;
	@JSONField(name = "app_id")
	String appId;
	@JSONField(name = "user_id")
	String authorId;

	boolean horizontal;

	public String getLiveId() {
		return liveId;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	/**
	 * Returns the stored array itself, not a copy, so edits by the caller change this object.
	 */
	public String[] getRtmpServer() {
		return rtmpServer;
	}

	public void setRtmpServer(String[] rtmpServer) {
		this.rtmpServer = rtmpServer;
	}

	public UDPServerInfo[] getUdpServer() {
		return udpServer;
	}

	public void setUdpServer(UDPServerInfo[] udpServer) {
		this.udpServer = udpServer;
	}

	public int getSsrc() {
		return ssrc;
	}

	public void setSsrc(int ssrc) {
		this.ssrc = ssrc;
	}

	public int getCsrc() {
		return csrc;
	}

	public void setCsrc(int csrc) {
		this.csrc = csrc;
	}

	public boolean isClientPush() {
		return clientPush;
	}

	public void setClientPush(boolean clientPush) {
		this.clientPush = clientPush;
	}

	public String getChatRoomId() {
		return chatRoomId;
	}

	public void setChatRoomId(String chatRoomId) {
		this.chatRoomId = chatRoomId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public LiveVideoInfo setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
		return this;
	}

	@Override
	public String toString() {
		// Arrays.toString renders a null array as null and otherwise lists each element.
		return "LiveVideoInfo{" +
				"liveId='" + liveId + '\'' +
				", rtmpServer=" + Arrays.toString(rtmpServer) +
				", ssrc=" + ssrc +
				", csrc=" + csrc +
				", udpServer=" + Arrays.toString(udpServer) +
				", clientPush=" + clientPush +
				", chatRoomId='" + chatRoomId + '\'' +
				", appId='" + appId + '\'' +
				", authorId='" + authorId + '\'' +
				", horizontal=" + horizontal +
				'}';
	}
}
