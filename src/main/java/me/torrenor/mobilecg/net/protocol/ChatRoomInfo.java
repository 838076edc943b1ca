/*
 * Extends the common status with the room's member array and its live video details. Both are
 * mapped from keys of the same names and stay null when the reply omits them.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

/**
 * A live chat room: its audience and the live video running in it.
 */
@KeepAll
public class ChatRoomInfo extends BaseResult {

    @JSONField(name = "members")
    private AudienceInfo[] members;

    @JSONField(name = "liveVideoInfo")
    private LiveVideoInfo liveVideoInfo;

    public AudienceInfo[] getMembers() {
        return members;
    }

    public void setMembers(AudienceInfo[] members) {
        this.members = members;
    }

    public LiveVideoInfo getLiveVideoInfo() {
        return liveVideoInfo;
    }

    public void setLiveVideoInfo(LiveVideoInfo liveVideoInfo) {
        this.liveVideoInfo = liveVideoInfo;
    }
}
