package me.torrenor.mobilecg.handler.message;

import android.content.Context;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.MessageUtils;
import me.torrenor.mobilecg.actions.interfaces.IMessageUtils;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.database.entity.ContactType;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.RecentMessageHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IRecentMessageHandler;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.model.MessageCache;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.CGSDKInternal;
import me.torrenor.mobilecg.util.JsonUtils;
import me.torrenor.mobilecg.util.NotifyUtils;
import me.torrenor.mobilecg.util.interfaces.IJsonUtils;
import me.torrenor.mobilecg.util.interfaces.INotifyUtils;

/**
 * Lazily created process-wide singleton that stores one-to-one chat messages and publishes them.
 * The fields inherited from the base class (sender, uuid, content and so on) must be set before
 * handle() runs.
 */
public class ChatMessageHandler extends me.torrenor.mobilecg.handler.MessageHandler {
    private static ChatMessageHandler instance_;
    MainApp app;
    IDBHandler dbHandler;
    IEventSender eventSender;
    IJsonUtils jsonUtils;
    IMessageUtils messageUtils;
    INotifyUtils notifyUtils;
    IRecentMessageHandler recentMessageHandler;
    ISystemStatus systemStatus;
    IUserHandler userHandler;
    Vibrator vibrator;
    DuduContact contact = null;
    private Context context_;

    private ChatMessageHandler(Context context) {
        // Keeps the application context so the singleton never holds an Activity.
        this.context_ = context.getApplicationContext();
        this.context = this.context_;
    }

    /**
     * Synchronized so that concurrent first calls build and init only one instance.
     */
    public static synchronized ChatMessageHandler newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ChatMessageHandler(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        this.vibrator = (Vibrator) this.context_.getSystemService(Context.VIBRATOR_SERVICE);
        this.app = MainApp.getInstance();
        init();
    }

    /**
     * The unsynchronized fast path may call newInstance_, which re-checks under the lock.
     */
    public static ChatMessageHandler getInstance_(Context context) {
        if (instance_ == null) {
            return newInstance_(context);
        }
        return instance_;
    }

    void init() {
        this.jsonUtils = JsonUtils.getInstance_();
        this.messageUtils = MessageUtils.getInstance_(this.context_);
        this.systemStatus = SystemStatus.getInstance_();
        this.eventSender = EventSender.getInstance_();
        this.notifyUtils = NotifyUtils.getInstance_(this.context_);
        this.dbHandler = DBHandler.getInstance_(this.context_);
        this.recentMessageHandler = RecentMessageHandler.getInstance_();
        this.userHandler = UserHandler.getInstance_(this.context_);
    }

    @Override
    public void handle() {
        // An unknown sender is resolved as a STRANGER contact; a null result makes handleMessage
        // drop the message.
        this.contact = this.userHandler.getUserInfo(this.sender, true, ContactType.STRANGER);
        handleMessage();
    }

    private void handleMessage() {
        // Duplicates are detected by uuid, and the uuid is recorded before storing, so a
        // redelivered message is stored only once.
        if (this.contact != null && !this.recentMessageHandler.isMessageDuplicate(this.uuid)) {
            this.recentMessageHandler.putNewMessage(this.uuid);
            // Status 3 is what every message built by this method is stored with. The conversation
            // id is the sender's uid, so one-to-one chats are keyed by the peer.
            DuduMessage data = new DuduMessage().setMsgUUID(this.msgUuid).setSendTime(this.timestamp).setMsgType(this.type).setSender(this.contact.getDuduUid()).setConversationId(this.contact.getDuduUid()).setMsgRaw(this.content).setMsgId(this.uuid).setConversationType(ConversationType.USER).setMsgStatus(3).setNickname(this.contact.getShowName()).setAvatarUrl(this.contact.getAvatarUrl());
            this.dbHandler.addDuduMessage(data, this.contact.getSetting());
            this.notifyUtils.sendNewMessageNotification(this.context_, this.contact, data);
            sendUnReadMessageToChat(this.contact.getDuduUid(), data);
        }
    }

    private void sendUnReadMessageToChat(String sender, DuduMessage data) {
        MessageCache messageCache = this.messageUtils.getMessageCache(sender);
        // Continuity must be checked before add(), because adding changes the cache state that the
        // check compares against.
        boolean isCountinued = messageCache.isContinue(data.getSeq());
        messageCache.add(data);
        if (isCountinued) {
            checkRecent(sender);
        } else if (this.app.isChating(sender)) {
            checkRecentDelayShort(sender);
        } else {
            checkRecentDelayLong(sender);
        }
    }

    /**
     * Currently identical to checkRecent. The short and long variants only mark which path was
     * taken.
     */
    void checkRecentDelayShort(String sender) {
        checkRecent(sender);
    }

    void checkRecentDelayLong(String sender) {
        checkRecent(sender);
    }

    /**
     * Drains the whole per-sender cache in one batch, so messages buffered out of order are
     * delivered together.
     */
    void checkRecent(String sender) {
        List<DuduMessage> temp = new ArrayList<>();
        MessageCache messageCache = this.messageUtils.getMessageCache(sender);
        if (messageCache.size() > 0) {
            temp.addAll(messageCache.getMessages());
            // The cache is cleared before getLastSeq is read, so the seq stored on the contact
            // comes from the cache's tracked last seq, not from this batch.
            messageCache.clear();
            this.messageUtils.reorderMessages(temp);
            DuduContact senderContact = this.dbHandler.getDuduContact(sender);
            // The user's own uid is never stored as a contact, so its own messages have none.
            if (senderContact != null) {
                senderContact.setMessageSeqRec(messageCache.getLastSeq());
                this.dbHandler.updateDuduContact(senderContact);
            }
            if (needPlusNewMessage(sender)) {
                // The unread count grows by the whole batch size, for example 3 for three drained
                // messages.
                unReadSumChange(sender, temp.size());
            }
            CGSDKInternal cgsdkUtil = CGSDKClientImpl.getInternalInstance();
            for (DuduMessage data : temp) {
                cgsdkUtil.notifyMessageReceived(data);
            }
            // temp is non-empty because size() > 0 was checked above. Its last element after
            // reordering becomes the new continuity baseline.
            messageCache.setLastSeq(temp.get(temp.size() - 1).getSeq());
            this.eventSender.newMessages(temp.toArray(new DuduMessage[0]), true);
        }
    }

    private boolean needPlusNewMessage(String sender) {
        // A message counts as unread if the chat is not open, the app is not live, or a call is
        // not idle.
        return !this.app.isChating(sender) || !this.systemStatus.isAppLive() || !CallState.getInstance().isNotStatus(CallState.Status.Idle);
    }

    private void unReadSumChange(String sender, int count) {
        this.dbHandler.unReadSumPlus(sender, count, "text");
        this.eventSender.conversationUpdate();
    }
}
