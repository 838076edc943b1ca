/*
 * Carries the room and stream details for a live session: the chat and live room ids, the user id,
 * an ssrc value, UDP server entries and RTMP server addresses. Setters return this, so a message
 * can be built in one chain. toJson and fromJson pass through the shared JsonHandler, and the
 * @JSONField names give the snake_case keys that fastjson uses for each field.
 */
package me.torrenor.mobilecg.database.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Arrays;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.net.protocol.UDPServerInfo;
import me.torrenor.mobilecg.util.JsonHandler;

@KeepAll
public class LiveSystemGenericMessage {

    @JSONField(name = "chat_room_id")
    String chatRoomId;

    @JSONField(name = "room_id")
    String liveRoomId;

    @JSONField(name = "user_Id")
    String userId;

    @JSONField(name = "ssrc")
    String ssrc;

    /**
     * The arrays are stored and returned as the same reference, so a caller that changes an array
     * it passed in or got back also changes this message.
     */
    @JSONField(name = "udp_server")
    UDPServerInfo[] udpServer;

    @JSONField(name = "rtmp_server")
    String[] rtmpServer;

    public String getChatRoomId() {
        return chatRoomId;
    }

    public LiveSystemGenericMessage setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
        return this;
    }

    public String getLiveRoomId() {
        return liveRoomId;
    }

    public LiveSystemGenericMessage setLiveRoomId(String liveRoomId) {
        this.liveRoomId = liveRoomId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public LiveSystemGenericMessage setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getSsrc() {
        return ssrc;
    }

    public LiveSystemGenericMessage setSsrc(String ssrc) {
        this.ssrc = ssrc;
        return this;
    }

    public UDPServerInfo[] getUdpServer() {
        return udpServer;
    }

    public LiveSystemGenericMessage setUdpServer(UDPServerInfo[] udpServer) {
        this.udpServer = udpServer;
        return this;
    }

    public String[] getRtmpServer() {
        return rtmpServer;
    }

    public LiveSystemGenericMessage setRtmpServer(String[] rtmpServer) {
        this.rtmpServer = rtmpServer;
        return this;
    }

    public String toJson() {
        return JsonHandler.getInstance().toJson(this);
    }

    public static LiveSystemGenericMessage fromJson(String s) {
        return JsonHandler.getInstance().fromJson(s, LiveSystemGenericMessage.class);
    }

    /**
     * Arrays.toString lists each array's elements and prints null for a missing array, so the
     * output stays readable when the server lists are absent.
     */
    @Override
    public String toString() {
        return "LiveSystemGenericMessage{" +
                "chatRoomId='" + chatRoomId + '\'' +
                ", liveRoomId='" + liveRoomId + '\'' +
                ", userId='" + userId + '\'' +
                ", ssrc='" + ssrc + '\'' +
                ", udpServer=" + Arrays.toString(udpServer) +
                ", rtmpServer=" + Arrays.toString(rtmpServer) +
                '}';
    }
}
