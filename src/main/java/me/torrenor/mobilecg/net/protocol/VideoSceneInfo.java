/*
 * Maps a scene reply onto four string fields by fastjson key names, on top of the common status.
 * Three keys are snake case while sponsorId keeps camel case, so each JSONField name must match
 * exactly. Being Serializable lets it travel inside serialized objects.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;

/**
 * A call scene: its id, the room and (for group calls) the group it runs in, and the user who
 * started it. Serializable because GroupVideoResult, which holds these, is serialized with
 * DuduGroup.
 */
@KeepAll
public class VideoSceneInfo extends BaseResult implements Serializable {

    /**
     * Fixed so that data serialized before a recompile still deserializes afterwards; it must
     * change only when the field layout stops being compatible.
     */
    private static final long serialVersionUID = 4181547303582741105L;

    /**
     * Same key the scene finish request sends the id under.
     */
    @JSONField(name = "scene_id")
    private String sceneId;

    /**
     * Maps from room_id; stays null when the reply omits it.
     */
    @JSONField(name = "room_id")
    private String roomId;

    /**
     * Empty for a scene in a one-to-one call.
     */
    @JSONField(name = "group_id")
    private String groupId;

    /**
     * Uid of the user who started the scene; only that user stops it when the call ends.
     */
    @JSONField(name = "sponsorId")
    private String sponsorId;

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    @Override
    public String toString() {
        // Prints the inherited result code but not resultMsg.
        return "VideoSceneInfo{" +
                "resultCode=" + getResultCode() +
                ", sceneId='" + sceneId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", sponsorId='" + sponsorId + '\'' +
                '}';
    }
}
