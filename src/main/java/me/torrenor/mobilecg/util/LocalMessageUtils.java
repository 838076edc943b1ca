package me.torrenor.mobilecg.util;

import android.content.Context;
import android.text.TextUtils;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.MessageSendActions;
import me.torrenor.mobilecg.actions.interfaces.IMessageSendActions;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.richedit.TagAt;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.interfaces.ILocalMessageUtils;
import me.torrenor.mobilecg.util.interfaces.INotifyUtils;
import me.torrenor.mobilecg.util.interfaces.ISequenceGenerator;

/**
 * Builds the local-only system and text messages shown in chats: each one gets a fresh sequence id
 * and UUID, is stored through the DB handler, and is announced through the event sender rather
 * than sent to a server.
 */
public class LocalMessageUtils implements ILocalMessageUtils {

    Context context;
    MainApp app;
    IConfig config;
    IDBHandler dbHandler;
    IMessageSendActions messageSendActions;
    IUserHandler userHandler;
    ISystemStatus systemStatus;
    IEventSender eventSender;
    ISequenceGenerator sequenceGenerator;
    INotifyUtils notifyUtils;

    /**
     * Every call to getInstance_ builds a new object, so nothing here is shared between callers.
     */
    private LocalMessageUtils(Context context) {
        this.context = context;
        init_();
    }

    public static LocalMessageUtils getInstance_(Context context) {
        return new LocalMessageUtils(context.getApplicationContext());
    }

    /**
     * userHandler and dbHandler take the caller's context, while config and messageSendActions in
     * init() are built from the MainApp instance.
     */
    private void init_() {
        app = MainApp.getInstance();
        userHandler = UserHandler.getInstance_(context);
        dbHandler = DBHandler.getInstance_(context);
        init();
    }

    void init() {
        config = ConfigHandler.getInstance_(app);
        messageSendActions = MessageSendActions.getInstance_(app);
        systemStatus = SystemStatus.getInstance_();
        eventSender = EventSender.getInstance_();
        sequenceGenerator = SequenceGenerator.getInstance_();
        notifyUtils = NotifyUtils.getInstance_(context);
    }

    @Override
    public void removeMeFromGroupMessage(String groupName) {
    }

    @Override
    public void groupDismissByOwnerMessage(String groupName, boolean isOwner) {
    }

    @Override
    public void contactQuitGroupMessage(String groupName) {
    }

    @Override
    public void contactQuitGroupMessage(String groupName, String contactName) {
    }

    @Override
    public void sendMyInviteContactMessage(String contactName, DuduGroup group) {
        String msgContent = String.format(app.getString(R.string.solrofen_group_add_contact_success_by_me),
            contactName);
        sendGroupSystemMessage(group, msgContent, System.currentTimeMillis());
    }

    @Override
    public void sendDeleteContactMessageByOwner(String contactName, DuduGroup group) {
        String msgContent = String.format(app.getString(R.string.solrofen_group_owner_remove_contact),
            contactName);
        sendGroupSystemMessage(group, msgContent, System.currentTimeMillis());
    }

    /**
     * With no inviter, the text falls back to the no-inviter template filled with the "you"
     * string. A non-empty inviter whose user info is missing ends in a NullPointerException at
     * getShowName().
     */
    @Override
    public void sendInviteMeJoinGroupMessage(String inviter, DuduGroup group) {
        // The id is taken before the text is built, so every call consumes a sequence number.
        long pid = sequenceGenerator.getSequence();

        String msgContent;
        if (!TextUtils.isEmpty(inviter)) {
            DuduContact inviteContact = userHandler.getUserInfo(inviter);
            msgContent = String.format(app.getString(R.string.solrofen_group_invite_me_join_group),
                inviteContact.getShowName());
        } else {
            msgContent = String.format(app.getString(R.string.solrofen_group_invite_request_without_inviter_result),
                app.getString(R.string.solrofen_group_showname_you));
        }

        DuduMessage data = new DuduMessage().
            setMsgUUID(Utils.getUUID()).
            setSendTime(System.currentTimeMillis()).
            setMsgType("system_notify").
            setSender(group.getGroupId()).
            setConversationId(group.getGroupId()).
            setMsgRaw(msgContent).
            setMsgId(pid).
            setConversationType(ConversationType.GROUP).
            setMsgStatus(3).
            setNickname(group.getGroupName()).
            setAvatarUrl(group.getAvatarUrl());

        // Observers registered with the SDK client see the message before it is stored and counted
        // as unread.
        CGSDKClientImpl.getInternalInstance().notifyMessageReceived(data);

        refreshChatListAndConversation(group.getGroupId(), data, group.getSetting());
    }

    @Override
    public void sendApproveSuccessMessage(GroupContactRecord groupContactRecord) {
        // The returned sequence is thrown away, but the call still advances the generator.
        sequenceGenerator.getSequence();

        DuduContact inviteContact = userHandler.getUserInfo(groupContactRecord.getInviter());

        String msgContent;
        if (inviteContact != null) {
            msgContent = String.format(app.getString(R.string.solrofen_group_invite_request), inviteContact
                    .getShowName(),
                groupContactRecord.getContact().getShowName());
        } else {
            msgContent = String
                .format(
                    app.getString(R.string.solrofen_group_invite_request_without_inviter_result),
                    groupContactRecord.getContact().getShowName());
        }

        // The group is read from the database, not passed in, so this needs the group row to exist
        // before the record is handled.
        DuduGroup group = dbHandler.getDuduGroup(groupContactRecord.getGroupId());

        sendGroupSystemMessage(group, msgContent, System.currentTimeMillis());
    }

    @Override
    public void sendAddContactIntoGroupSuccessMessage(DuduGroup group, String contactsName) {
        long pid = sequenceGenerator.getSequence();

        // Without the creator's user info no message is built. The call only logs, and no sequence
        // number is given back.
        DuduContact groupOwner = userHandler.getUserInfo(group.getGroupCreator());
        if (groupOwner != null) {
            String msgContent = String.format(
                app.getString(R.string.solrofen_group_add_contact_success),
                groupOwner.getShowName(), contactsName);

            DuduMessage data = new DuduMessage().
                setMsgUUID(Utils.getUUID()).
                setSendTime(System.currentTimeMillis()).
                setMsgType("system_notify").
                setSender(group.getGroupId()).
                setConversationId(group.getGroupId()).
                setMsgRaw(msgContent).
                setMsgId(pid).
                setConversationType(ConversationType.GROUP).
                setMsgStatus(3).
                setNickname(group.getGroupName()).
                setAvatarUrl(group.getAvatarUrl());

            CGSDKClientImpl.getInternalInstance().notifyMessageReceived(data);

            refreshChatListAndConversation(group.getGroupId(), data, group.getSetting());
        } else {
            Utils.debug("sendAddContactIntoGroupSuccessMessage cannot get group owner info");
        }

    }

    @Override
    public void sendGroupReminderMessage(DuduGroup group) {
        long pid = sequenceGenerator.getSequence();

        DuduContact groupOwner = userHandler.getUserInfo(group.getGroupCreator());

        String msgContent;
        // The creator sees the owner text, which needs no name. Anyone else needs the creator's
        // info, and without it the method returns with no message.
        if (config.getUid().equals(group.getGroupCreator())) {
            msgContent = app.getString(R.string.solrofen_create_group_success_by_owner);
        } else {
            if (groupOwner != null) {
                msgContent = String.format(app.getString(R.string.solrofen_create_group_success_hint),
                    groupOwner.getShowName());
            } else {
                return;
            }
        }

        DuduMessage data = new DuduMessage().
            setMsgUUID(Utils.getUUID()).
            setSendTime(System.currentTimeMillis()).
            setMsgType("system_notify").
            setSender(group.getGroupId()).
            setConversationId(group.getGroupId()).
            setMsgRaw(msgContent).
            setMsgId(pid).
            setConversationType(ConversationType.GROUP).
            setMsgStatus(3).
            setNickname(group.getGroupName()).
            setAvatarUrl(group.getAvatarUrl());

        CGSDKClientImpl.getInternalInstance().notifyMessageReceived(data);

        refreshChatListAndConversation(group.getGroupId(), data, group.getSetting());
    }

    @Override
    public void sendAddContactReminderMessage(DuduContact contact, boolean isFromLocal) {
        long pid = sequenceGenerator.getSequence();

        String msgContent;
        if (isFromLocal) {
            msgContent = app.getString(R.string.solrofen_add_contact_success_fron_local_hint);
        } else {
            msgContent = app.getString(R.string.solrofen_add_contact_success_hint);
        }

        DuduMessage data = new DuduMessage().
            setMsgUUID(Utils.getUUID()).
            setSendTime(System.currentTimeMillis()).
            setMsgType("system_notify").
            setSender(contact.getDuduUid()).
            setConversationId(contact.getDuduUid()).
            setMsgRaw(msgContent).
            setMsgId(pid).
            setConversationType(ConversationType.USER).
            setMsgStatus(3).
            setNickname(contact.getShowName()).
            setAvatarUrl(contact.getAvatarUrl());

        notifyUtils.sendNewMessageNotification(context, contact, data);

        refreshChatListAndConversation(contact.getDuduUid(), data, contact.getSetting());
    }

    @Override
    public void sendGroupVideoCreateMessage(DuduGroup group, DuduContact contact, boolean isSuccess,
                                            long sendTime) {
        // A null group is ignored. On success the message appears as a text from the contact and
        // needs a non-null contact. On failure it becomes a group system notice.
        if (group != null) {
            if (isSuccess) {
                if (contact != null) {
                    String msgContent = app.getString(R.string.solrofen_group_video_create_success);
                    sendGroupTextMessage(group, contact, msgContent, false, sendTime);
                }
            } else {
                String msgContent = app.getString(R.string.solrofen_group_video_create_fail);
                sendGroupSystemMessage(group, msgContent, sendTime);
            }
        }
    }

    @Override
    public void sendPraiseShortVideoTextMessage(DuduGroup group,
                                                DuduContact praiser, DuduContact target, long sendTime) {
        if (group != null) {
            // The body is only the @-tag XML for the target. mentionMe is true when the target is
            // the current user.
            StringBuffer msgContent = new StringBuffer(new TagAt().setContact(target).getXml());

            boolean mentionMe = config.getUid().equals(target.getDuduUid());
            DuduMessage data = sendGroupTextMessage(group, praiser, msgContent.toString(), mentionMe, sendTime);
            // The extra type is set after the message is already stored and announced, so only the
            // second notifyMessageReceived carries it. The listeners get this message twice.
            data.setExtraType(1);
            CGSDKClientImpl.getInternalInstance().notifyMessageReceived(data);
        }
    }

    /**
     * A message whose sender is the current user gets status 1, and anyone else's gets 3. The
     * mention counter is raised under its own type only when that group is not the open chat.
     */
    private DuduMessage sendGroupTextMessage(DuduGroup group, DuduContact contact,
                                               String msgContent, boolean mentionMe, long sendTime) {
        long pid = sequenceGenerator.getSequence();

        DuduMessage data = new DuduMessage().
            setMsgUUID(Utils.getUUID()).
            setSendTime(sendTime).
            setMsgType("text").
            setSender(contact.getDuduUid()).
            setAvatarUrl(contact.getAvatarUrl()).
            setNickname(contact.getShowName()).
            setConversationId(group.getGroupId()).
            setMsgRaw(msgContent).
            setMsgId(pid).
            setConversationType(ConversationType.GROUP);

        if (config.getUid().equals(contact.getDuduUid())) {
            data.setMsgStatus(1);
        } else {
            data.setMsgStatus(3);
        }

        if (mentionMe && !TextUtils.equals(group.getGroupId(), systemStatus.getChattingGroup())) {
            dbHandler.unReadSumPlus(group.getGroupId(), 1, "group_msg_text_at");
        }

        CGSDKClientImpl.getInternalInstance().notifyMessageReceived(data);

        refreshChatListAndConversation(group.getGroupId(), data, group.getSetting());

        return data;
    }

    @Override
    public void sendGroupVideoExceedLimit(DuduGroup group, boolean isActorExceedLimit) {
        String msgContent;
        if (isActorExceedLimit) {
            msgContent = app.getString(R.string.solrofen_group_video_actor_exceed_limit);
        } else {
            msgContent = app.getString(R.string.solrofen_group_video_exceed_limit);
        }
        sendGroupSystemMessage(group, msgContent, System.currentTimeMillis());
    }

    @Override
    public void sendGroupVideoJoinFail(DuduGroup group, boolean isActor) {
        String msgContent;
        if (isActor) {
            msgContent = app.getString(R.string.solrofen_group_call_join_connect_failed);
        } else {
            msgContent = app.getString(R.string.solrofen_group_call_watch_connect_failed);
        }
        sendGroupSystemMessage(group, msgContent, System.currentTimeMillis());
    }

    /**
     * The system notice takes the group id as both sender and conversation. Unlike the builders
     * above, it sets no nickname or avatar.
     */
    @Override
    public DuduMessage sendGroupSystemMessage(DuduGroup group, String msgContent, long sendTime) {
        long pid = sequenceGenerator.getSequence();

        DuduMessage data = new DuduMessage().
            setMsgUUID(Utils.getUUID()).
            setSendTime(sendTime).
            setMsgType("system_notify").
            setSender(group.getGroupId()).
            setConversationId(group.getGroupId()).
            setMsgRaw(msgContent).
            setMsgId(pid).
            setConversationType(ConversationType.GROUP).
            setMsgStatus(3);

        CGSDKClientImpl.getInternalInstance().notifyMessageReceived(data);

        refreshChatListAndConversation(group.getGroupId(), data, group.getSetting());

        return data;
    }

    private void refreshChatListAndConversation(final String from, DuduMessage data, final int setting) {
        refreshChatListAndConversation(from, data, setting, true);
    }

    /**
     * The message is always stored and always broadcast. The unread count and the
     * conversation-list refresh happen only when that chat is not on screen and unreadSumPlus is
     * true. The flag is also passed along so listeners know whether the count moved.
     */
    private void refreshChatListAndConversation(final String from, DuduMessage data, final int setting,
                                                boolean unreadSumPlus) {
        dbHandler.addDuduMessage(data, setting);
        if (!app.isChating(from) && unreadSumPlus) {
            dbHandler.unReadSumPlus(from, 1, data.getMsgType());

            // 通知会话列表更新
            eventSender.conversationUpdate();
        }
        eventSender.newMessages(new DuduMessage[]{data}, unreadSumPlus);
    }
}
