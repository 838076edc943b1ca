/*
 * Turns the offline-message backlog and conversation cleanup into background and database work.
 * getInstance_ builds a new object each call, and init_ wires the shared app, config, database,
 * network and view helpers. getOfflineMessages moves the paging loop onto a network thread. The
 * loop reads the resume point from config, fetches a page and replays each message through
 * receiveMessage into the push MessageHandler. It then saves the new resume point, and at the end
 * always clears the app's loading flag and tells the view how many arrived. The unread,
 * destroyed-message and chat-page calls only delegate to the database handler.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;

import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.interfaces.IConversationActions;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.MessageHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.net.protocol.MessagesRetrieveResult;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.viewinterfaces.IConversationView;

/**
 * Conversation-level actions: pulls offline messages from the server into the normal receive
 * path, and clears unread counts and destroyed messages in the database.
 */
public class ConversationActions implements IConversationActions {

    // SystemUtil.clearLastUserInfo cancels the fetch under this id
    private static final String OFFLINE_MESSAGES_ID = "getOfflineMessages";
    /**
     * Page size sent with each request. The loop ends only on an empty page, so a page shorter
     * than 50 still leads to one more request.
     */
    private static final int OFFLINE_MESSAGES_PAGE_LENGTH = 50;

    private Context context_;
    /**
     * Kept raw here; init_ adapts it to IConversationView, and only that adapted object is called.
     */
    private Object view_;

    MainApp app;
    IConfig config;
    IDBHandler dbHandler;
    INetHandler netHandler;
    IConversationView view;

    /**
     * init_ runs inside the constructor, so every field is set by the time getInstance_ returns.
     */
    private ConversationActions(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static ConversationActions getInstance_(Context context, Object view) {
        return new ConversationActions(context, view);
    }

    private void init_() {
        app = MainApp.getInstance();
        config = ConfigHandler.getInstance_(context_);
        dbHandler = DBHandler.getInstance_(context_);
        // The plain handler is fetched first and then replaced by its retry proxy, so later calls
        // here never reach the unwrapped handler.
        netHandler = NetHandler.getInstance_(context_);
        // every request goes through the retry proxy
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        // Callbacks such as showOfOfflineMessages are made on this proxy, not on view_ directly.
        view = (IConversationView) ReflectInterfaceProxy.newInstance(IConversationView.class, view_);
    }

    @Override
    public void cleanConversationUnread(String attach) {
        dbHandler.cleanUnread(attach);
    }

    @Override
    public void cleanDestroyMsg() {
        dbHandler.cleanDestroyedMsg();
    }

    @Override
    public void getOfflineMessages() {
        // Returns at once; the paging runs later on a NETWORK-type thread under
        // OFFLINE_MESSAGES_ID.
        BackgroundExecutor.execute(() -> getOfflineMessages_(), OFFLINE_MESSAGES_ID, "", BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Pages msg_snap from the last stored message id until a page comes back empty. The id is
     * saved after each page, so the next fetch (even after a restart) resumes from there; logout
     * clears it. The loading flag is always reset, since MessageManager drops live messages while
     * it is set.
     */
    void getOfflineMessages_() {
        // Total over all finished pages; the finally block reports it even when a request throws
        // partway.
        int count = 0;
        try {
            // Interruption is checked only between pages, so a cancelled fetch still finishes the
            // page it is handling.
            while (!Thread.currentThread().isInterrupted()) {
                // Read again on every pass because the end of the previous pass stored a newer id;
                // e.g. a page fetched from id X whose last message is Y makes the next request
                // start from Y.
                String lastMessageId = String.valueOf(config.getLastMessageId());
                MessagesRetrieveResult result = netHandler.getForOfflineMessageRetriveResult(lastMessageId, OFFLINE_MESSAGES_PAGE_LENGTH);
                // A null result, a null array and a zero-length array all end the loop normally,
                // not as an error.
                if (result == null || result.getMessages() == null || result.getMessages().length == 0) {
                    break;
                }
                DuduMessage[] messages = result.getMessages();
                Utils.debug("getOfflineMessages from " + lastMessageId + " : " + messages.length);
                for (DuduMessage message : messages) {
                    receiveMessage(message);
                }
                count += messages.length;
                // Saved only after every message of the page was handed on; if one throws, the id
                // is not advanced and that page is fetched again next time.
                config.setLastMessageId(messages[messages.length - 1].getMsgId());
            }
        } finally {
            // Both steps sit in finally, so the flag is cleared and the view is told even after a
            // failure, with count covering only the completed pages.
            app.setLoadingOfflineMsg(false);
            view.showOfOfflineMessages(count);
        }
    }

    /**
     * Hands an offline message to the same handler an online one goes to (see MessageManager),
     * which stores it and tells the listeners.
     */
    private void receiveMessage(DuduMessage message) {
        // Decides both which push command the handler is built for and whether the group id and
        // extra type are set.
        boolean isGroup = message.getConversationType() == ConversationType.GROUP;
        MessageHandler messageHandler = MessageHandler.getPushMessageHandler(context_,
                isGroup ? MessageHandler.PUSH_CMD_GROUP_MSG_STR : MessageHandler.PUSH_CMD_MSG_STR);
        messageHandler.setContent(message.getMsgRaw());
        messageHandler.setSender(message.getSender());
        if (isGroup) {
            messageHandler.setGroupId(message.getConversationId());
            messageHandler.setExtraType(message.getExtraType());
        }
        messageHandler.setUuid(message.getMsgId());
        // the client's message uuid comes in meta.cmsgid
        messageHandler.setMsgUuid(message.getMeta() != null ? message.getMeta().getcMsgId() : message.getMsgUUID());
        messageHandler.setType(message.getMsgType());
        messageHandler.setTimestamp(message.getSendTime());
        // Called only after every field is set, so the handler sees the message in full.
        messageHandler.handle();
    }

    /**
     * One page of a conversation from the database, newest first (the chat list's order):
     * pagingInfo is the conversation id, bigNumber the pid to page below and index the page size.
     */
    @Override
    public DuduMessage[] getChatDatas(boolean load, String pagingInfo, long bigNumber, int index) {
        List<DuduMessage> messages = dbHandler.getDuduMessages(pagingInfo, bigNumber, index);
        // A null list from the database becomes an empty array, so callers never get null.
        return messages == null ? new DuduMessage[0] : messages.toArray(new DuduMessage[0]);
    }
}
