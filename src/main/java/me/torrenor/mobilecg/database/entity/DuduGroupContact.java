/*
 * One member of one group, stored by ORMLite in the DuduGroupContact table. It links a group
 * through its groupId string and a member through contactId and a foreign DuduContact. Display
 * name, pinyin and pinyin initial come from the group nickname when one is set; otherwise they
 * come from the linked contact, which must then be loaded. Two instances are equal when groupId
 * and contactId match. groupName and selectedAsWatcher are kept only in memory.
 */
package me.torrenor.mobilecg.database.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.database.entity.interfaces.ShowName;

@KeepAll
@DatabaseTable(tableName = "DuduGroupContact")
public class DuduGroupContact implements Serializable, ShowName {

    /**
     * ORMLite assigns this key when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private int pid;

    @DatabaseField(columnName = USER)
    private String user;

    @DatabaseField(columnName = GROUP_ID)
    private String groupId;

    @DatabaseField(columnName = CONTACT_ID)
    private String contactId;

    /**
     * Stores the contact's pid in this row. foreignAutoRefresh loads the full DuduContact when the
     * row is read, and getShowName, getPinyin and getPinyinInitial rely on that object.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "pid")
    private DuduContact contact;

    @DatabaseField
    private int setting;

    @DatabaseField(columnName = SEQ)
    private int innerId; // mapped to the 'seq' column

    @DatabaseField
    private String groupNickName;

    /**
     * fastjson reads and writes this field under the JSON key "user_type", while the database
     * column is person_type.
     */
    @JSONField(name = "user_type")
    @DatabaseField(columnName = PERSON_TYPE)
    private GroupContactType personType;

    @DatabaseField(columnName = ADD_TIME)
    private long addTime;

    @DatabaseField(columnName = MODIFY_TIME)
    private long modifyTime;

    /**
     * Not a column, so it is null after a load until setGroupName is called.
     */
    private String groupName = null;

    @DatabaseField(columnName = ROLE)
    private int role;

    @DatabaseField(columnName = INVITER)
    private String inviter;

    @DatabaseField(columnName = APPLY_MESSAGE)
    protected String applyMessage;

    /**
     * Static, so every instance shares it and it is never stored in a row.
     */
    private static int count = 0;
    private boolean selectedAsWatcher = false;// this value here stands for user selected as Watcher or not

    /**
     * Ormlite needs a no-arg constructor.
     */
    public DuduGroupContact() {
    }

    /**
     * group and contact must be non-null, and so must contact.getDuduUid(). For example, creator
     * "u1" with contact uid "u1" gives role 2. user, pid and personType are left at their
     * defaults.
     */
    public DuduGroupContact(DuduGroup group, DuduContact contact) {
        this.groupId = group.getGroupId();
        this.contact = contact;
        this.contactId = contact.getDuduUid();
        // 2: creator of the group, 0: normal member
        if (contact.getDuduUid().equals(group.getGroupCreator())) {
            setRole(2);
        } else {
            setRole(0);
        }
    }

    /**
     * Get the show name of the contact. If has group nick name, use it, or just use that contact's show name.
     *
     * @return Show name of the contact.
     */
    @Override
    public String getShowName() {
        // A null or empty nickname both count as missing. In that case contact must be non-null,
        // or this throws NullPointerException.
        return ((TextUtils.isEmpty(groupNickName)) ? contact.getShowName() : groupNickName);
    }

    @Override
    public String getPinyin() {
        // Like getShowName: the group nickname's pinyin, or the contact's when there is none.
        return (TextUtils.isEmpty(groupNickName)) ? contact.getPinyin() : DuduContact.getPinyin(groupNickName)[0];
    }

    @Override
    public String getPinyinInitial() {
        // Takes element 1 of the array from DuduContact.getPinyin, while getPinyin takes element 0
        // of the same call.
        return (TextUtils.isEmpty(groupNickName)) ? contact.getPinyinInitial() : DuduContact.getPinyin(groupNickName)[1];
    }


    public boolean isSelectedAsWatcher() {
        return selectedAsWatcher;
    }

    public void setSelectedAsWatcher(boolean selectedAsWatcher) {
        this.selectedAsWatcher = selectedAsWatcher;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public DuduContact getContact() {
        return contact;
    }

    public void setContact(DuduContact contact) {
        this.contact = contact;
    }

    public int getSetting() {
        return setting;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getGroupNickName() {
        return groupNickName;
    }

    public void setGroupNickName(String groupNickName) {
        this.groupNickName = groupNickName;
    }

    public int getInnerId() {
        return innerId;
    }

    public void setInnerId(int innerId) {
        this.innerId = innerId;
    }

    public GroupContactType getPersonType() {
        return personType;
    }

    public void setPersonType(GroupContactType contactType) {
        this.personType = contactType;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setApplyMessage(String applyMessage) {
        this.applyMessage = applyMessage;
    }

    public String getApplyMessage() {
        return applyMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DuduGroupContact that = (DuduGroupContact) o;

        // Only groupId and contactId are compared, with null equal to null. Rows that differ in
        // pid, role or nickname still count as equal.
        if (groupId != null ? !groupId.equals(that.groupId) : that.groupId != null) return false;
        return !(contactId != null ? !contactId.equals(that.contactId) : that.contactId != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals. With groupId null and contactId "a", the result is
        // 31*0 + 97 = 97.
        int result = groupId != null ? groupId.hashCode() : 0;
        result = 31 * result + (contactId != null ? contactId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Includes the linked contact's own toString, but leaves out role, inviter, applyMessage,
        // addTime, modifyTime and groupName.
        return "DuduGroupContact{" +
                "user='" + user + '\'' +
                ", pid=" + pid +
                ", groupId='" + groupId + '\'' +
                ", contactId='" + contactId + '\'' +
                ", contact=" + contact +
                ", setting=" + setting +
                ", innerId=" + innerId +
                ", groupNickName='" + groupNickName + '\'' +
                ", personType=" + personType +
                '}';
    }

    /*-- Constants List in Group Contacts --*/
    public static final String CONTACT_ID = "contact_id";
    public static final String USER = "user";
    public static final String GROUP_ID = "group_id";
    public static final String SETTING = "setting";
    public static final String SEQ = "seq";
    public static final String PERSON_TYPE = "person_type";
    public static final String MODIFY_TIME = "modify_time";
    public static final String ADD_TIME = "add_time";
    public static final String ROLE = "role";
    public static final String INVITER = "inviter";
    public static final String APPLY_MESSAGE = "apply_message";
}
