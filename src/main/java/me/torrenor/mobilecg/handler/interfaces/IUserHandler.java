/*
 * Declares lookups of contacts and groups by id, from local data or from the network, along with
 * group creation and update. Some variants query the server asynchronously, and one reports a
 * created group through an ObjectGetter callback.
 */
package me.torrenor.mobilecg.handler.interfaces;

import me.torrenor.mobilecg.database.entity.ContactType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.handler.ObjectGetter;
import me.torrenor.mobilecg.net.protocol.GroupResult;

public interface IUserHandler {
    DuduContact getContact(String userId, String group);

    DuduContact getUserInfo(String userId);

    DuduContact readUserFromNet(String userId);

    DuduGroup getGroupInfo(String flag);

    DuduGroup getGroupFullInfo(String userId);

    DuduGroup getGroupAsyncQueryServer(String groupId);

    DuduGroup getGroupInfoWithAsyncCreation(String groupId, ObjectGetter<DuduGroup> creationListener);

    /**
     * The boolean chooses whether to query the network when the user is not found, and contactType
     * says which kind of contact to fetch.
     */
    DuduContact getUserInfo(String userId, boolean queryNetWhenNotFound, ContactType contactType);

    DuduContact getUserInfoAsyncQueryServer(String userId, ContactType contactType);

    void updateGroup(DuduGroup group);

    void addContactsIntoGroup(DuduGroup group, String flag, boolean b);

    DuduGroup createGroup(String withEid, boolean add);

    DuduGroup createGroupFromGroupResult(GroupResult groupResult, boolean add);
}
