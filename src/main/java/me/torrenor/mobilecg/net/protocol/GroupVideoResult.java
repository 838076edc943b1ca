/*
 * Describes one group video room as sent by the server. It holds the room id, ssrc, start and end
 * times, the user ids involved, a UDP server address, participant lists, hearers and scene
 * details. It is not a BaseResult; CreateGroupVideoResult nests it under the info key. Because it
 * implements Serializable, a populated instance serializes only if VideoSceneInfo is serializable
 * too.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Arrays;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class GroupVideoResult implements Serializable{
	@JSONField(name="room_id")
	String roomId;
	@JSONField(name="ssrc")
	int ssrc;
	@JSONField(name="start_time")
	long startTime;
	@JSONField(name="end_time")
	long  endTime;
	@JSONField(name="from_user_id")
	String fromUserId;
	@JSONField(name="user_id")
	String userId;
	/**
	 * This is a single address string here, whereas LiveCallInfo receives udp_server as an array
	 * of UDPServerInfo objects.
	 */
	@JSONField(name="udp_server")
	String udpServer;
	@JSONField(name="participant")
	String[] participant;
    @JSONField(name="participant_attr")
    String[] participantAttr;
	/**
	 * The JSON key hearers maps to the field hears and its getHears/setHears accessors.
	 */
	@JSONField(name="hearers")
	String[] hears;

    @JSONField(name="scenes")
    VideoSceneInfo[] videoSceneInfo;

	/**
	 * The seq key is read as a String here, while ContactResult reads its seq as an int.
	 */
	@JSONField(name="seq")
	String innerId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUdpServer() {
        return udpServer;
    }

    public void setUdpServer(String udpServer) {
        this.udpServer = udpServer;
    }

    public int getSsrc() {
        return ssrc;
    }

    public void setSsrc(int ssrc) {
        this.ssrc = ssrc;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String[] getParticipant() {
        return participant;
    }

    public void setParticipant(String[] participant) {
        this.participant = participant;
    }

    public String[] getHears() {
        return hears;
    }

    public void setHears(String[] hears) {
        this.hears = hears;
    }

    public String getInnerId() {
        return innerId;
    }

    public void setInnerId(String innerId) {
        this.innerId = innerId;
    }

    public VideoSceneInfo[] getVideoSceneInfo() {
        return videoSceneInfo;
    }

    public void setVideoSceneInfo(VideoSceneInfo[] videoSceneInfo) {
        this.videoSceneInfo = videoSceneInfo;
    }

    public String[] getParticipantAttr() {
        return participantAttr;
    }

    public void setParticipantAttr(String[] participantAttr) {
        this.participantAttr = participantAttr;
    }

    /**
     * Arrays.toString prints absent arrays as null instead of throwing, and it renders each scene
     * through its own toString.
     */
    @Override
    public String toString() {
        return "GroupVideoResult{" +
                "roomId='" + roomId + '\'' +
                ", ssrc=" + ssrc +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", fromUserId='" + fromUserId + '\'' +
                ", userId='" + userId + '\'' +
                ", udpServer='" + udpServer + '\'' +
                ", participant=" + Arrays.toString(participant) +
                ", participantAttr=" + Arrays.toString(participantAttr) +
                ", hears=" + Arrays.toString(hears) +
                ", videoSceneInfo=" + Arrays.toString(videoSceneInfo) +
                ", innerId='" + innerId + '\'' +
                '}';
    }
}
