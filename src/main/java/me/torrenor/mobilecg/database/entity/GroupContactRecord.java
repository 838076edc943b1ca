/*
 * Maps one membership link between a group and a contact, owned by a local user, to the
 * GroupContactRecord table through ORMLite. Besides the plain ids it keeps a foreign reference to
 * the DuduContact row. Equality is defined by the triple of user, group id and contact id, so
 * duplicate links collapse in sets and maps.
 */
package me.torrenor.mobilecg.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;

@DatabaseTable(tableName = "GroupContactRecord")
@KeepAll
public class GroupContactRecord implements Serializable {
    /**
     * Column names shared by the annotations below so queries can use the same strings.
     */
    public static final String USER = "user";
    public static final String GROUP_ID = "group_id";
    public static final String CONTACT_ID = "contact_id";
    public static final String ADD_TIME = "add_time";
    public static final String MODIFY_TIME = "modify_time";
    public static final String INVITER = "inviter";
    public static final String APPROVED = "approved";
    public static final String PERSON_TYPE = "person_type";
    public static final String VISIBLE = "visible";
    public static final String APPLY_MESSAGE = "apply_message";

    @DatabaseField(columnName = USER)
    private String user;

    @DatabaseField(generatedId = true)
    private int pid;

    @DatabaseField(columnName = GROUP_ID)
    private String groupId;

    @DatabaseField(columnName = CONTACT_ID)
    private String contactId;

    @DatabaseField(columnName = ADD_TIME)
    private long addTime;

    @DatabaseField(columnName = MODIFY_TIME)
    private long modifyTime;

    @DatabaseField(columnName = INVITER)
    private String inviter;

    @DatabaseField(columnName = APPROVED)
    private String approved; // 是否通过邀请的联系人
    /**
     * Stored in the person_type column and reached through getContactType and setContactType,
     * despite the field's own name.
     */
    @DatabaseField(columnName = PERSON_TYPE)
    private GroupContactType personType; // 联系人的类型

    @DatabaseField(columnName = APPLY_MESSAGE)
    protected String applyMessage;

    @DatabaseField(columnName = VISIBLE)
    private int visible;

    /**
     * ORMLite stores the linked contact's pid in this column and, with foreignAutoRefresh, loads
     * the full DuduContact whenever the record is queried.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, foreignColumnName = "pid")
    private DuduContact contact;

    /**
     * No-argument constructor that ORMLite needs to build instances from rows.
     */
    public GroupContactRecord() {

    }

    /**
     * Copies the group id and the contact's duduUid and keeps the contact reference. Both
     * arguments must be non-null, and user, times, approval, type and visibility keep their
     * defaults until set.
     */
    public GroupContactRecord(DuduGroup duduGroup, DuduContact contact, String inviterAccount, String applyMessage) {
        this.groupId = duduGroup.getGroupId();
        this.contact = contact;
        this.contactId = contact.getDuduUid();
        this.inviter = inviterAccount;
        this.applyMessage = applyMessage;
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

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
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

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public DuduContact getContact() {
        return contact;
    }

    public void setContact(DuduContact contact) {
        this.contact = contact;
    }

    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public GroupContactType getContactType() {
        return personType;
    }

    public void setContactType(GroupContactType personType) {
        this.personType = personType;
    }

    public String getApplyMessage() {
        return applyMessage;
    }

    public void setApplyMessage(String applyMessage) {
        this.applyMessage = applyMessage;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores pid, timestamps, approval and the contact object, comparing only user,
        // groupId and contactId, with null equal to null.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupContactRecord that = (GroupContactRecord) o;

        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        if (groupId != null ? !groupId.equals(that.groupId) : that.groupId != null) return false;
        return !(contactId != null ? !contactId.equals(that.contactId) : that.contactId != null);

    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals so equal records hash alike. For user null,
        // groupId "a" (hash 97) and contactId null, the steps give 0, then 31*0+97 = 97, then
        // 31*97+0 = 3007.
        int result = user != null ? user.hashCode() : 0;
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + (contactId != null ? contactId.hashCode() : 0);
        return result;
    }
}
