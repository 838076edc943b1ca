/*
 * Carries the room id, ssrc, UDP server list and push info for a live call. The fields are public
 * and also exposed through accessors, and the class does not extend BaseResult.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class LiveCallInfo {
	@JSONField(name="room_id")
	public String roomId;
	
	@JSONField(name="ssrc")
    public int ssrc;
	
	/**
	 * This is an array of UDPServerInfo objects, unlike the single udp_server string in
	 * GroupVideoResult.
	 */
	@JSONField(name="udp_server")
    public UDPServerInfo[] udpServer;

	@JSONField(name="push_info")
	public PushInfo pushInfo;
	
	
	public PushInfo getPushInfo() {
		return pushInfo;
	}
	public void setPushInfo(PushInfo pushInfo) {
		this.pushInfo = pushInfo;
	}
	public int getSsrc() {
		return ssrc;
	}
	public void setSsrc(int ssrc) {
		this.ssrc = ssrc;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public UDPServerInfo[] getUdpServer() {
		return udpServer;
	}
	public void setUdpServer(UDPServerInfo[] udpServer) {
		this.udpServer = udpServer;
	}
}
