/*
 * Result callbacks for group actions: the validation setting, adding and removing members,
 * joining, creating, quitting, deleting, member lists, approvals, and avatar, name or description
 * edits. Most report an int result. The member-list callbacks take an int isForceRefresh flag
 * rather than a boolean.
 */
package me.torrenor.mobilecg.viewinterfaces;

import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;

public interface IGroupActionView
{

    void setNeedValidationResp(String group_id, int updateCount, boolean needVerify);

    void removeGroupContactResult(int result);

    void addGroupContactResult(int result, int contactID);


    void applyJoinGroupResult(int result);

    void createGroupResult(int result, DuduGroup group, int isJoinCondition);

    void quitGroupResult(int result, String groupID);


    void deleteGroupResult(int result, String groupID);

    public void getDuduGroupContactsResp(DuduGroupContact[] duduGroupContactses, int isForceRefresh);

    /**
     * Takes an untyped Object array, so callers and implementers must agree on its element type.
     */
    public void getDuduGroupContactsWithGroupResp(Object[] duduGroupContactses);

    public void getDuduGroupContactsAllResp(DuduGroupContact[] duduGroupContactses, int isForceRefresh);


    void approveGroupContactResult(GroupContactRecord c, String content, int contactID, int role);

    void modifyGroupAvatarResp(String result, int updateCount);

    void modifyGroupNameAndDescriptionResp(String group_id, int updateCount);

}
