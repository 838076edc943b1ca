/*
 * Declares the local data store for users, contacts, groups and their members, join requests,
 * conversations, messages and alarms, plus a string key/value store with a timeout. Mutators
 * return an int and take entities, entity arrays or ids. Reads return single entities or lists.
 * Several operations come as overloads that differ in how the target is given. Removal comes in
 * two forms, mark...AsDelete and clear... methods.
 */
package me.torrenor.mobilecg.handler.interfaces;

import java.util.List;

import me.torrenor.mobilecg.database.entity.CGAlarm;
import me.torrenor.mobilecg.database.entity.CGUser;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduConversation;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;
import me.torrenor.mobilecg.database.entity.GroupContactType;

public interface IDBHandler {
    /**
     * Values go in under a string key with a long timeout and come back as a String from
     * getNosqlValue. The signature does not fix the timeout's unit.
     */
    void writeNosqlValue(String key, String value, long timeout);

    String getNosqlValue(String key);

    int updateCGUser(CGUser cgUser);

    int addCGUser(CGUser cgUser);

    CGUser getCGUser(String uid, String mobile);

    List<CGUser> getAllUsers();

    int updateDuduContact(DuduContact duduContact);

    int updateDuduGroup(DuduGroup duduGroup);

    int addDuduContact(DuduContact duduContact);

    int batchAddDuduContacts(List<DuduContact> contacts);

    int batchUpdateDuduContacts(List<DuduContact> contacts);

    /**
     * This overload looks a contact up by contact id and mobile; the one further down takes a uid
     * alone.
     */
    DuduContact getDuduContact(String contactId, String mobile);

    List<DuduContact> getDuduContacts(String searchKey);

    List<DuduContact> getDuduContacts();

    DuduContact getDuduContact(String uid);

    boolean isMyFriend(DuduContact duduContact);

    int getNewRequestNumber();

    int addApplyContactRecord(DuduGroup duduGroup, DuduContact duduContact, String content);

    /**
     * Three approvedApplyRecord overloads: one contact with an inviteId, an array of contacts with
     * a recommendId, or a whole GroupContactRecord.
     */
    int approvedApplyRecord(DuduGroup duduGroup, DuduContact duduContact, String requestId, String inviteId);

    int approvedApplyRecord(DuduGroup duduGroup, DuduContact[] contacts, String requestId, String recommendId);

    int approvedApplyRecord(GroupContactRecord groupContactRecord);

    GroupContactRecord getGroupContactRecord(String groupRoomId, String requestId, String inviteId);

    int addDuduGroup(DuduGroup duduGroup, DuduContact[] contacts);

    int addApplyContactIntoGroup(DuduGroup duduGroup, DuduContact[] contacts);

    int addContactIntoGroup(DuduGroup duduGroup, DuduContact[] contacts);

    List<DuduGroup> getDuduGroups();

    DuduGroup getDuduGroup(String group);

    DuduGroupContact getGroupContact(String groupId, String contactUid);

    boolean isInGroup(DuduGroup duduGroup, String contactUid);

    int updateDuduGroupContactStatus(String contactUid, boolean isInGroup);

    /**
     * removeContactFromGroup accepts either one contact id or an array of contacts.
     */
    int removeContactFromGroup(String groupId, String contactId);

    int removeContactFromGroup(String groupId, DuduContact[] contact);

    int removeOneContact(DuduContact contact);

    DuduContact getDuduContactByMobile(String country, String mobile);

    /**
     * The mark...AsDelete methods sit beside the clear... methods below. Marking takes at most a
     * group id, and clearing takes nothing.
     */
    int markGroupMembersAsDelete(String groupId);

    int markDuduContactsAsDelete();

    int markDuduGroupsAsDelete();

    int clearDuduContacts();

    int clearDuduGroups();

    int clearDuduMessages();

    // message

    int getUnReadSumAll(String notLabelUid);

    /**
     * Overload without the notLabelUid parameter taken by the form above; getUnReadSum and
     * unReadSumPlus take it too.
     */
    int getUnReadSumAll();

    /**
     * Takes an entity class object, so one method serves any entity class passed in.
     */
    int getTableSequence(Class<?> targetClass);

    List<DuduMessage> getDuduMessages(String roomId, long offset, long limit);

    /**
     * Pairs with getUnSavedMessage: content is stored and fetched under the same roomAndTime
     * string.
     */
    int addUnSavedMessage(String roomAndTime, String content);

    String getUnSavedMessage(String roomAndTime);

    // 清理消息
    int cleanDestroyedMsg();

    DuduMessage getDuduMessageByMsgUUID(String msgUUID);

    List<String> getContactDuduGroupIds(String contactId);

    boolean isGroup(String roomId);

    String getNicknameInGroup(String contactId);

    String getAvatarInGroup(String contactId);

    String getNicknameInContact(String contactId);

    String getAvatarInContact(String contactId);

    DuduMessage getDuduMessageByRoomId(String roomId);

    int updateDuduMessage(DuduMessage duduMessage);

    int updateGroupContactInfo(String roomId, DuduGroupContact groupMember,
            GroupContactType contactType);

    /**
     * Takes deleted as an int, as does addDuduMessage, rather than a boolean.
     */
    List<DuduGroupContact> getContactByGroupId(String groupId, int deleted);

    int getContactsCountByGroupId(String groupId);

    int getUnReadSum(String roomId, String notLabelUid);

    int unReadSumPlus(String roomId, int plusNum, String notLabelUid);

    List<DuduConversation> getDuduConversations();

    DuduConversation getDuduConversation(String roomId);

    int addDuduConversation(DuduConversation duduConversation);

    int updateDuduConversation(String roomId, DuduMessage duduMessage);

    int deleteConversation(String roomId);

    int deleteConversationMessages(String roomId);

    int clearDuduConversations();

    List<DuduContact> getAllDuduContact();

    DuduGroupContact getGroupContactByInnerId(String roomId, int innerId);

    int cleanUnread(String roomId);

    /**
     * Takes a UUID string, a message id, a sequence number and an int status in one call.
     */
    int updateMessageIdAndStatus(String oUuid, long oMsgId, long msgSeq,
            int msgStatus);

    List<DuduMessage> getUnsendDuduMessages();

    int deleteOneGroup(String roomId);

    List<DuduMessage> getDuduMessagesOnlyImage(String roomId);

    DuduMessage getDuduMessageByMsgId(long msgId);

    int addDuduMessage(DuduMessage duduMessage, int deleted);

    /**
     * Messages are addressed by id plus sequence here and in updateMessageStatus.
     * getDuduMessageByMsgidOrUUid instead accepts an id or a UUID.
     */
    int deleteOneMessage(long msgId, long msgSeq);

    int updateMessageStatus(long msgId, int sendFailed, long msgSeq);

    /**
     * Takes the message list together with a second list of Integer and a boolean flag.
     */
    int batchAddDuduMessages(List<DuduMessage> dudulist, List<Integer> pcmatchlist,
            boolean wether);

    int deleteOneContact(String contactId);

    int clearCGUser();

    int clearAllData();

    /**
     * Returns a long sequence per room id, the same type as the msgSeq taken by the update and
     * delete calls above.
     */
    long getNextMessageSeq(String roomId);

    DuduMessage getDuduMessageByMsgidOrUUid(long msgId, String UUid);

    DuduMessage getDuduMessageLatest(String roomId);

    /**
     * Alarms have only list, add-one and clear calls; no update or delete of a single alarm is
     * declared.
     */
    List<CGAlarm> getAllAlarms();

    int addOneAlarm(CGAlarm alarm);

    int clearAlarms();
}
