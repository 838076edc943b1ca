/*
 * Reads only the rtmp_server string array from a reply, alongside the BaseResult fields;
 * LiveVideoInfo maps the same key.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class RtmpServerResult extends BaseResult {
	@JSONField(name = "rtmp_server")
	String[] rtmpServer;

	public String[] getRtmpServer() {
		return rtmpServer;
	}

	public void setRtmpServer(String[] rtmpServer) {
		this.rtmpServer = rtmpServer;
	}
}
