/*
 * A group chat record stored by ORMLite in the DuduGroup table, with column names taken from the
 * constants at the end of the class. Fields with @DatabaseField are stored as columns. The others
 * (createTime, updateTime, members, selectStatue, videoCallInfo, isSendRequest) live only in the
 * object and in its Java serialization. Most setters return this so calls can be chained. Changing
 * the name resets the pinyin search key. Two groups are the same when groupId and the inherited
 * user match, and getObjectSize measures the serialized form.
 */
package me.torrenor.mobilecg.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.database.entity.interfaces.ShowName;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;

@DatabaseTable(tableName = "DuduGroup")
@KeepAll
public class DuduGroup extends BaseContact implements Serializable, ShowName {

    /**
     * Stored in the column named "id", which is separate from groupId in "v5_id". getBaseId
     * returns groupId, not this value.
     */
    @DatabaseField(columnName = GROUP_THIRD_ID)
    private String groupThird;

    @DatabaseField(columnName = GROUP_NAME)
    private String groupName;

    @DatabaseField(columnName = GROUP_DESP)
    private String groupDesp;

    @DatabaseField(columnName = GROUP_ID)
    private String groupId;

    @DatabaseField(columnName = "group_creator")
    private String creatorUid;

    @DatabaseField(columnName = "avatar_url")
    private String avatarUrl;

    /**
     * Takes its column name from the field name, "pinyin", which is the same string as the PINYIN
     * constant.
     */
    @DatabaseField
    private String pinyin;

    @DatabaseField(columnName = IS_TOP)
    private boolean isTop;

    @DatabaseField(columnName = MESSAGE_SEQ)
    private long messageSeq;

    @DatabaseField(columnName = MESSAGE_SEQ_RECEIVE)
    private long messageSeqRec;

    @DatabaseField(columnName = GROUP_NEED_VALIDATION)
    private boolean needValidation;

    /**
     * Starts false, and a loaded row overwrites it. isLoadContacts() and setIsLoadContacts() lock
     * on this instance to read and write it.
     */
    @DatabaseField(columnName = IS_LOAD_CONTACTS)
    private boolean isLoadContacts = false;

    private long createTime;
    private long updateTime;
    private String members;
    /**
     * Selection state with 0 as the default, read and written through getSelectStatus and
     * setSelectedStatus.
     */
    private int selectStatue = 0;
    private GroupVideoResult videoCallInfo; // used in memory only
    @DatabaseField(columnName = REGION)
    private String region;
    private boolean isSendRequest;
    /**
     * The column is named "VISIBLE" in upper case, unlike the other columns.
     */
    @DatabaseField(columnName = VISIBLE)
    private int visible;

    /**
     * ORMLite builds rows through this no-arg constructor. pinyin stays null here until a name is
     * set or getPinyinInitial fills it in.
     */
    public DuduGroup() {
        setting = 0; //default
    }

    /**
     * Fields not passed in (groupThird, isTop, both message sequences, visible) keep their Java
     * defaults, and pinyin is built at the end.
     */
    public DuduGroup(String groupName, String groupId, String creatorUid,
                      String desp, boolean needVali,
                      String avatarUrl, int setting, String account, String region, String members) {
        this.groupName = groupName;
        this.groupId = groupId;
        this.creatorUid = creatorUid;
        this.groupDesp = desp;
        this.needValidation = needVali;
        this.avatarUrl = avatarUrl;
        this.setting = setting;
        this.account = account;
        this.region = region;
        this.members = members;
        buildPinYinInfo();
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /**
     * Sets pinyin to "#" whatever groupName holds, so fitSearch's pinyin check and
     * getPinyinInitial both see "#".
     */
    public void buildPinYinInfo() {
        this.pinyin = "#";
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Rebuilds pinyin so it stays in step with the new name.
     */
    public DuduGroup setGroupName(String groupName) {
        this.groupName = groupName;
        buildPinYinInfo();
        return this;
    }

    public String getGroupDesp() {
        return groupDesp;
    }

    public DuduGroup setGroupDesp(String groupDesp) {
        this.groupDesp = groupDesp;
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Returns the same field as getCreatorUid. setGroupCreator and setCreatorUid also write that
     * same field.
     */
    public String getGroupCreator() {
        return creatorUid;
    }

    public DuduGroup setGroupCreator(String creatorUid) {
        this.creatorUid = creatorUid;
        return this;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public DuduGroup setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    @Override
    public String getPinyin() {
        return pinyin;
    }

    public DuduGroup setPinyin(String pinyin) {
        this.pinyin = pinyin;
        return this;
    }

    public DuduGroup setSetting(int setting) {
        this.setting = setting;
        return this;
    }

    public boolean isTop() {
        return isTop;
    }

    public DuduGroup setTop(boolean isTop) {
        this.isTop = isTop;
        return this;
    }

    public DuduGroup setUser(String user) {
        this.user = user;
        return this;
    }

    public long getMessageSeq() {
        return messageSeq;
    }

    public DuduGroup setMessageSeq(long seq) {
        this.messageSeq = seq;
        return this;
    }

    public long getMessageSeqRec() {
        return messageSeqRec;
    }

    public DuduGroup setMessageSeqRec(long seq) {
        this.messageSeqRec = seq;
        return this;
    }

    public boolean isNeedValidation() {
        return needValidation;
    }

    public void setNeedValidation(boolean needValidation) {
        this.needValidation = needValidation;
    }

    /**
     * Synchronized on this instance, just like setIsLoadContacts.
     */
    synchronized public boolean isLoadContacts() {
        return this.isLoadContacts;
    }

    synchronized public void setIsLoadContacts(boolean isLoadContacts) {
        this.isLoadContacts = isLoadContacts;
    }

    public GroupVideoResult getVideoCallInfo() {
        return videoCallInfo;
    }

    public void setVideoCallInfo(GroupVideoResult videoCallInfo) {
        this.videoCallInfo = videoCallInfo;
    }

    public DuduGroup setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public String getGroupThird() {
        return groupThird;
    }

    public DuduGroup setGroupThird(String groupThird) {
        this.groupThird = groupThird;
        return this;
    }

    public String getCreatorUid() {
        return creatorUid;
    }

    public DuduGroup setCreatorUid(String creatorUid) {
        this.creatorUid = creatorUid;
        return this;
    }

    /**
     * Writes the same field as setIsLoadContacts, but without synchronizing.
     */
    public void setLoadContacts(boolean isLoadContacts) {
        this.isLoadContacts = isLoadContacts;
    }

    public String getMembers() {
        return members;
    }

    public DuduGroup setMembers(String members) {
        this.members = members;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public DuduGroup setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public DuduGroup setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    // Get the serialized byte size of this object.
    public int getObjectSize() {
        // Stays 0 unless serialization completes, so callers get 0 on any failure.
        int size = 0;

        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;
        try {
            bo = new ByteArrayOutputStream();
            oo = new ObjectOutputStream(bo);
            // Serializes this object, including the fields that are not columns such as members
            // and videoCallInfo. Any exception, for example a NotSerializableException from a
            // field value, sends control to the catch and gives size 0.
            oo.writeObject(this);
            size = bo.size();
        } catch (Exception e) {
            size = 0;
        } finally {
            // An error while closing is only printed; the size already measured is still returned.
            try {
                if (bo != null) {
                    bo.close();
                }
                if (oo != null) {
                    oo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return size;
    }

    public void setExtra(String extra) {
        this.extra = extra;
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

    public void setSelectedStatus(int statues) {
        this.selectStatue = statues;
    }

    public int getSelectStatus() {
        return selectStatue;
    }

    /**
     * Always true for this class, so callers that hold a BaseContact can tell a group apart from a
     * contact.
     */
    @Override
    public boolean isGroup() {
        return true;
    }

    public boolean isSendRequest() {
        return isSendRequest;
    }

    public void setIsSendRequest(boolean isSendRequest) {
        this.isSendRequest = isSendRequest;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DuduGroup that = (DuduGroup) o;

        // Equality uses groupId and user only; either may be null. hashCode uses the same fields.
        return (groupId == null ? that.groupId == null : groupId.equals(that.groupId))
                && (user == null ? that.user == null : user.equals(that.user));
    }

    @Override
    public int hashCode() {
        // Null fields count as 0. With groupId null and user "a", the result is 31*0 + 97 = 97.
        int result = groupId != null ? groupId.hashCode() : 0;
        result = 31 * result + (user != null ? user.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out groupThird, region, visible, createTime, updateTime and videoCallInfo.
        return
                "DuduGroup{" +
                        "user='" + user + '\'' +
                        ", pid=" + pid +
                        ", groupName='" + groupName + '\'' +
                        ", groupDesp='" + groupDesp + '\'' +
                        ", groupId='" + groupId + '\'' +
                        ", creatorUid='" + creatorUid + '\'' +
                        ", avatarUrl='" + avatarUrl + '\'' +
                        ", pinyin='" + pinyin + '\'' +
                        ", setting=" + setting +
                        ", isTop=" + isTop +
                        ", messageSeq=" + messageSeq +
                        ", messageSeqRec=" + messageSeqRec +
                        ", needValidation=" + needValidation +
                        ", isLoadContacts=" + isLoadContacts +
                        ", members='" + members + '\'' +
                        '}';
    }

    /**
     * The identity is groupId (column "v5_id"), not groupThird.
     */
    @Override
    public String getBaseId() {
        return groupId;
    }

    /**
     * Lowercases key before matching it against the name and the pinyin. A null key throws
     * NullPointerException.
     */
    public boolean fitSearch(String key) {
        key = key.toLowerCase();
        return fitWord(groupName, key) ||
                fitWord(pinyin, key);
    }

    @Override
    public String getShowName() {
        return groupName;
    }

    @Override
    public String getPinyinInitial() {
        // pinyin can be null on an object made by the no-arg constructor. Rebuilding it here sets
        // "#".
        if (pinyin == null) {
            buildPinYinInfo();
        }
        return getPinyin();
    }

    public static final String GROUP_THIRD_ID = "id";
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_DESP = "group_desp";
    public static final String GROUP_ID = "v5_id";
    public static final String GROUP_NEED_VALIDATION = "group_need_validation";
    public static final String PINYIN = "pinyin";
    public static final String IS_LOAD_CONTACTS = "is_loadcontacts";
    public static final String IS_TOP = "set_top";
    public static final String MESSAGE_SEQ = "message_seq";
    public static final String MESSAGE_SEQ_RECEIVE = "message_seq_rec";
    public static final String SETTING = "setting";
    public static final String REGION = "region";
    public static final String VISIBLE = "VISIBLE";
}
