/*
 * Declares the contract for creating locally generated chat messages about group and contact
 * events. These events include invitations, approvals, members quitting or being removed, group
 * dismissal, reminders, short-video praise and group video call results. Every method except
 * sendGroupSystemMessage returns void.
 */
package me.torrenor.mobilecg.util.interfaces;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;

public interface ILocalMessageUtils {
    void sendInviteMeJoinGroupMessage(String groupId, DuduGroup group);

    void sendMyInviteContactMessage(String contact, DuduGroup group);

    void sendApproveSuccessMessage(GroupContactRecord record);

    void sendAddContactIntoGroupSuccessMessage(DuduGroup group, String contactId);

    void contactQuitGroupMessage(String groupId, String contactId);

    /**
     * Overload taking only the contact id, unlike the two-argument form above that also takes the
     * group id.
     */
    void contactQuitGroupMessage(String contactId);

    void sendDeleteContactMessageByOwner(String contactId, DuduGroup group);

    void groupDismissByOwnerMessage(String groupId, boolean isNotifyGroup);

    void removeMeFromGroupMessage(String groupId);

    void sendGroupReminderMessage(DuduGroup group);

    /**
     * Takes the praising contact, the praised contact and the group, and also an explicit
     * timestamp, so the message time comes from the caller rather than from the clock.
     */
    void sendPraiseShortVideoTextMessage(DuduGroup duduGroup, DuduContact praiseContact,
                                         DuduContact praisedContact, long timestamp);

    void sendGroupVideoCreateMessage(DuduGroup group, DuduContact contact,
                                     boolean isSelfCaller, long timestamp);

    void sendGroupVideoExceedLimit(DuduGroup group, boolean isCaller);

    void sendGroupVideoJoinFail(DuduGroup group, boolean isCaller);

    /**
     * 发送群系统消息
     */
    DuduMessage sendGroupSystemMessage(DuduGroup group, String text, long timestamp);

    void sendAddContactReminderMessage(DuduContact contact, boolean isIncoming);
}
