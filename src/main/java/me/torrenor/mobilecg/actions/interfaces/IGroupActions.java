/*
 * Declares group management: creation, deletion, quitting, membership changes, join requests and
 * approvals, and name, description, avatar and validation settings. Only getAllGroups returns data
 * directly; every other method returns void, so results of the other lookups and loads cannot come
 * back as return values.
 */
package me.torrenor.mobilecg.actions.interfaces;

import java.util.List;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;

public interface IGroupActions {
    void createOneNewGroup(String groupName, String groupDesc, String photo, boolean hasPermission, DuduContact[] contacts);

    void deleteOneGroup(String gid);

    void quitOneGroup(String gid);

    void getGroupInfo(String gid);

    void loadAllGroups();

    void getGroupInfoFromServer(String groupId);

    List<DuduGroup> getAllGroups();

    /**
     * addContactsIntoGroup is overloaded: this form identifies the group by id string, the later
     * one by a DuduGroup.
     */
    void addContactsIntoGroup(DuduContact[] contacts, String gid);

    void addContactIntoGroups(DuduContact contact, DuduGroup group);

    void applyJoinGroup(DuduGroup group, String reason);

    /**
     * Group contacts are loaded a page at a time, selected by an int page number.
     */
    void loadGroupContacts(String gid, int page);

    void approveGroupContact(String gid, GroupContactRecord contact);

    void modifyGroupNameAndDescription(DuduGroup groupInfo,String name, String description);

    void removeContactsFromGroup(DuduContact[] contacts, DuduGroup current);

    void modifyGroupAvatar(DuduGroup groupInfo, String imagePath);

    /**
     * Takes separate result and contacts lists, matching the list parameters of
     * loadDuduContactsWithGroup in IContactsActions.
     */
    void loadGroupContactsWithGroup(String groupId,List<DuduContact> result, List<DuduContact> contacts);

    void setGroupNeedValidation(DuduGroup group, boolean needValidation);

    void addContactsIntoGroup(DuduContact[] contacts, DuduGroup group);

    void loadContactNotInGroupList(String gid);


}
