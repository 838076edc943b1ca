/*
 * Immutable JSON payload built by one constructor and turned into a string by toJsonString through
 * JsonProxy. The JSONField annotations name the keys in snake_case, so targetUserId is written as
 * target_user_id.
 */
package me.torrenor.mobilecg.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobilecg.KeepAll;

/**
 * The "info" of a "group_comment" system message: a praise of a member's video in a group, with
 * the keys NotifyMessageUtils.handlePraiseVideo reads on the receiving side.
 */
@KeepAll
public class PraiseVideoMessageInfo {

    @JSONField(name = "target_user_id")
    private String targetUserId;

    @JSONField(name = "praiser_user_id")
    private String praiserUserId;

    @JSONField(name = "group_id")
    private String groupId;

    @JSONField(name = "action")
    private int action;

    @JSONField(name = "type")
    private int type;

    /**
     * There is no no-argument constructor and no setters, so the values are fixed once built and
     * the getters only expose them.
     */
    public PraiseVideoMessageInfo(String targetUserId, String praiserUserId, String groupId,
                                  int action, int type) {
        this.targetUserId = targetUserId;
        this.praiserUserId = praiserUserId;
        this.groupId = groupId;
        this.action = action;
        this.type = type;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getPraiserUserId() {
        return praiserUserId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getAction() {
        return action;
    }

    public int getType() {
        return type;
    }

    /**
     * Serialises the current fields on every call; nothing is cached.
     */
    public String toJsonString() {
        return JsonProxy.toJson(this);
    }
}
