/*
 * Maps a group JSON object onto fields by fastjson key names, on top of the common status, and
 * converts it to the local DuduGroup entity through toDuduGroup. Members arrive as ContactResult
 * objects and refused users as ContactAddFailResult ids. Both are kept as arrays and left for
 * callers to process. Several keys differ from the field names (desc, avatar_url, enable_validate,
 * conversation, fail, number), so a field can be renamed freely, but a JSONField name must keep
 * matching the server key.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Arrays;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.database.entity.DuduGroup;

/**
 * A group as the server sends it (group query, create and approve replies, and the "group" object
 * of group notices), with its members and the users that could not be added.
 */
@KeepAll
public class GroupResult extends BaseResult {

    /**
     * toDuduGroup treats a null id as no group at all and returns null.
     */
    @JSONField(name = "id")
    private String id;

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "desc")
    private String desc;

    @JSONField(name = "avatar_url")
    private String avatarUrl;

    /**
     * Uid of the user who created the group.
     */
    @JSONField(name = "creator")
    private String creator;

    /**
     * "yes" or "no", the same values the create and update requests send.
     */
    @JSONField(name = "enable_validate")
    private String enableValidate;

    /**
     * Chat setting bits, under the same key as a contact's setting.
     */
    @JSONField(name = "conversation")
    private int setting;

    /**
     * Passed unchanged into DuduGroup by toDuduGroup; nothing in this class reads it otherwise.
     */
    @JSONField(name = "account")
    private String account;

    /**
     * Region code of the group, sent back in the group video request headers.
     */
    @JSONField(name = "region")
    private String region;

    /**
     * Null when the reply has no members key; toDuduGroup never reads it, so members must be
     * converted separately.
     */
    @JSONField(name = "members")
    private ContactResult[] members;

    /**
     * Read from the key fail. Neither toDuduGroup nor toString uses it, so callers read the
     * refused ids here.
     */
    @JSONField(name = "fail")
    private ContactAddFailResult[] failResults;

    /**
     * Largest member count the group may have.
     */
    @JSONField(name = "limit")
    private int limit;

    /**
     * Member count on the server.
     */
    @JSONField(name = "number")
    private int count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getEnableValidate() {
        return enableValidate;
    }

    public void setEnableValidate(String enableValidate) {
        this.enableValidate = enableValidate;
    }

    public int getSetting() {
        return setting;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public ContactResult[] getMembers() {
        return members;
    }

    public void setMembers(ContactResult[] members) {
        this.members = members;
    }

    public ContactAddFailResult[] getFailResults() {
        return failResults;
    }

    public void setFailResults(ContactAddFailResult[] failResults) {
        this.failResults = failResults;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns null when the server sent no id, like ContactResult.toDuduContact. Members are not
     * copied; callers turn getMembers() into contacts themselves.
     */
    public DuduGroup toDuduGroup() {
        // enableValidate becomes a boolean by exact, case-sensitive match: "yes" gives true, while
        // "no", "YES", null or any other text give false. For example, a reply with id "g1" and
        // enable_validate "yes" yields a DuduGroup with validation on, and a reply without an id
        // yields null. The last constructor argument is always null from this method.
        return id == null ? null : new DuduGroup(name, id, creator, desc, "yes".equals(enableValidate),
                avatarUrl, setting, account, region, null);
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing members array; failResults and resultMsg are
        // left out of the text.
        return "GroupResult{" +
                "resultCode=" + getResultCode() +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", creator='" + creator + '\'' +
                ", enableValidate='" + enableValidate + '\'' +
                ", setting=" + setting +
                ", account='" + account + '\'' +
                ", region='" + region + '\'' +
                ", members=" + Arrays.toString(members) +
                ", limit=" + limit +
                ", count=" + count +
                '}';
    }
}
