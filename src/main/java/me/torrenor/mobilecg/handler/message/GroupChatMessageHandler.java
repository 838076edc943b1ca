/*
 * Processes one incoming group chat message from fields inherited from the handler base class.
 * handle() resolves the group and the sender into shared fields. handleMessage then drops the
 * message if either lookup is null or the uuid was seen before, detects an @-mention of the local
 * user, stores a DuduMessage, bumps the @ unread count, notifies and queues the message in the
 * per-group MessageCache. checkRecent drains that cache, reorders it, saves the group's received
 * sequence, hands each message to the SDK and fires one newMessages event. Being a singleton,
 * group and contact hold whatever the latest handle() set.
 */
package me.torrenor.mobilecg.handler.message;

import android.content.Context;
import android.text.TextUtils;

import com.palmwin.proxy.JsonProxy;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.MessageUtils;
import me.torrenor.mobilecg.actions.interfaces.IMessageUtils;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.RecentMessageHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IRecentMessageHandler;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.model.MessageCache;
import me.torrenor.mobilecg.model.TextMessageData;
import me.torrenor.mobilecg.richedit.RichEditTag;
import me.torrenor.mobilecg.richedit.TagAt;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.CGSDKInternal;
import me.torrenor.mobilecg.util.NotifyUtils;
import me.torrenor.mobilecg.util.interfaces.INotifyUtils;

/**
 * Extends the MessageHandler in the handler package, not the dispatcher of the same name in
 * handler.message. groupId, sender, uuid, content, context and the other message fields used below
 * come from that base.
 */
public class GroupChatMessageHandler extends me.torrenor.mobilecg.handler.MessageHandler {
    private static GroupChatMessageHandler instance_;
    MainApp app;
    IConfig config;
    IDBHandler dbHandler;
    IEventSender eventSender;
    IMessageUtils messageUtils;
    INotifyUtils notifyUtils;
    IRecentMessageHandler recentMessageHandler;
    ISystemStatus systemStatus;
    IUserHandler userHandler;
    DuduGroup group = null;
    DuduContact contact = null;
    private Context context_;

    private GroupChatMessageHandler(Context context) {
        this.context_ = context.getApplicationContext();
    }

    /**
     * Re-checks instance_ under the class lock, so two racing getInstance_ calls create and
     * initialize only one handler.
     */
    public static synchronized GroupChatMessageHandler newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new GroupChatMessageHandler(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        this.app = MainApp.getInstance();
        // The base-class context must be set before init(), because init() passes this.context to
        // every collaborator's getInstance_.
        this.context = this.context_;
        init();
    }

    public static GroupChatMessageHandler getInstance_(Context context) {
        if (instance_ == null) {
            return newInstance_(context);
        }
        return instance_;
    }

    void init() {
        this.config = ConfigHandler.getInstance_(this.context);
        this.messageUtils = MessageUtils.getInstance_(this.context);
        this.systemStatus = SystemStatus.getInstance_();
        this.eventSender = EventSender.getInstance_();
        this.notifyUtils = NotifyUtils.getInstance_(this.context);
        this.dbHandler = DBHandler.getInstance_(this.context);
        this.recentMessageHandler = RecentMessageHandler.getInstance_();
        this.userHandler = UserHandler.getInstance_(this.context);
    }

    @Override
    public void handle() {
        // Both lookups land in instance fields that handleMessage and later checkRecent read. A
        // null from either makes handleMessage do nothing.
        this.group = this.userHandler.getGroupInfo(this.groupId);
        this.contact = this.userHandler.getUserInfo(this.sender);
        handleMessage();
    }

    private void handleMessage() {
        if (this.group != null && this.contact != null && !this.recentMessageHandler.isMessageDuplicate(this.uuid)) {
            // The uuid is recorded before any processing, so a repeat delivery of the same uuid
            // fails the check above and is dropped.
            this.recentMessageHandler.putNewMessage(this.uuid);
            boolean isAtMyself = false;
            // Only extraType 1 is scanned for mentions, and for any other extraType isAtMyself
            // stays false.
            if (this.extraType == 1) {
                String msgContent = this.content;
                // For text messages, content holds JSON, so the visible text is extracted first.
                // If parsing yields null, the raw content is scanned instead.
                if (TextUtils.equals(this.type, "text")) {
                    TextMessageData textMessageData = JsonProxy.fromJson(this.content, TextMessageData.class);
                    if (textMessageData != null) {
                        msgContent = textMessageData.getText();
                    }
                }
                RichEditTag[] tags = RichEditTag.parseText(msgContent);
                if (tags != null) {
                    for (RichEditTag tag : tags) {
                        if ((tag instanceof TagAt) && TextUtils.equals(tag.getAttribute("id"), this.config.getUid())) {
                            isAtMyself = true;
                            break;
                        }
                    }
                }
            }
            DuduMessage data = new DuduMessage().setMsgUUID(this.msgUuid).setSendTime(this.timestamp).setMsgType(this.type).setSender(this.contact.getDuduUid()).setConversationId(this.group.getGroupId()).setMsgRaw(this.content).setMsgId(this.uuid).setConversationType(ConversationType.GROUP).setMsgStatus(3).setNickname(this.contact.getShowName()).setAvatarUrl(this.contact.getAvatarUrl()).setIsAtMyself(isAtMyself);
            this.dbHandler.addDuduMessage(data, this.group.getSetting());
            // The extra @ unread count is added only when this group is not the one SystemStatus
            // reports as being chatted in.
            if (isAtMyself && !TextUtils.equals(this.groupId, this.systemStatus.getChattingGroup())) {
                this.dbHandler.unReadSumPlus(this.group.getGroupId(), 1, "group_msg_text_at");
            }
            this.notifyUtils.sendNewGroupMessageNotification(this.context, this.group, data);
            // The cache is keyed by group id, passed through the parameter named sender.
            sendUnReadMessageToChat(this.groupId, data);
        }
    }

    private void sendUnReadMessageToChat(String sender, DuduMessage data) {
        MessageCache messageCache = this.messageUtils.getMessageCache(sender);
        // isContinue is asked before add(), so it judges the new seq against the cache without
        // this message.
        boolean isCountinued = messageCache.isContinue(data.getSeq());
        messageCache.add(data);
        // All three branches end in checkRecent, because both delay variants call it directly. A
        // lone message added to an empty cache is therefore flushed at once as a one-item batch.
        if (isCountinued) {
            checkRecent(sender);
        } else if (this.app.isChating(sender)) {
            checkRecentDelayShort(sender);
        } else {
            checkRecentDelayLong(sender);
        }
    }

    /**
     * Applies no delay and is identical to calling checkRecent.
     */
    void checkRecentDelayShort(String sender) {
        checkRecent(sender);
    }

    /**
     * Applies no delay either and is identical to calling checkRecent.
     */
    void checkRecentDelayLong(String sender) {
        checkRecent(sender);
    }

    void checkRecent(String sender) {
        // Messages are copied out and the cache cleared before dispatch, so a later checkRecent
        // does not emit them again.
        List<DuduMessage> temp = new ArrayList<>();
        MessageCache messageCache = this.messageUtils.getMessageCache(sender);
        if (messageCache.size() > 0) {
            temp.addAll(messageCache.getMessages());
            messageCache.clear();
            this.messageUtils.reorderMessages(temp);
            // Runs before setLastSeq below, so the group is saved with whatever getLastSeq reports
            // after clear(), not with this batch's last seq.
            this.group.setMessageSeqRec(messageCache.getLastSeq());
            this.dbHandler.updateDuduGroup(this.group);
            CGSDKInternal cgsdkUtil = CGSDKClientImpl.getInternalInstance();
            for (DuduMessage data : temp) {
                cgsdkUtil.notifyMessageReceived(data);
            }
            // Index size()-1 relies on the size() > 0 guard having put at least one message into
            // temp. The last element after reordering sets the cache's new last seq.
            messageCache.setLastSeq(temp.get(temp.size() - 1).getSeq());
            this.eventSender.newMessages(temp.toArray(new DuduMessage[0]), true);
        }
    }

    private void unReadSumChange(String sender, int count) {
        this.dbHandler.unReadSumPlus(sender, count, "text");
        this.eventSender.conversationUpdate();
    }
}
