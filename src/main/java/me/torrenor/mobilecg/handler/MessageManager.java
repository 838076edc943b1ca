/*
 * Receives instant-messaging callbacks from an IMService and turns them into local broadcasts,
 * notification handling, CallService calls and database status updates. setIMService registers
 * this object as the plain message listener and as the generic listener for five response paths,
 * so it must run before any callback arrives. User and group messages go through a MessageHandler
 * built per message, then IMService.messageReceived. Binary and JSON commands go to CallService or
 * to broadcasts. Delivery receipts update the stored message status and tell MessageSendActions
 * whether sending ended or failed.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrofen.im.MessageStatus;
import com.solrofen.im.generic.BytesMessageListener;
import com.solrofen.im.generic.MapMessageListener;
import com.solrofen.im.generic.MessageHead;
import com.palmwin.proxy.JsonProxy;

import java.nio.charset.Charset;
import java.util.Map;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.MessageSendActions;
import me.torrenor.mobilecg.actions.interfaces.IMessageSendActions;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IMessageManager;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.model.VideoMessageData;
import me.torrenor.mobilecg.model.VideoMessageExtra;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.JsonHandler;
import me.torrenor.mobilecg.util.JsonUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IJsonUtils;

import org.json.JSONObject;

/**
 * Dispatches incoming IM messages and commands, and updates the status of sent messages in the database.
 */
public class MessageManager implements IMessageManager, BytesMessageListener, MapMessageListener {

    /**
     * Request service paths and their response paths; SERVICE_MESSAGE and RESPONSE_RECEIVE_MESSAGE
     * are the same string, so an incoming "/v5/live/message" is treated as a received chat-room
     * message.
     */
    public static final String SERVICE_JOIN = "/v5/live/join";
    public static final String RESPONSE_JOIN_CHATROOM = "/v5/live/join-response";
    public static final String SERVICE_LEAVE = "/v5/live/leave";
    public static final String RESPONSE_LEAVE_CHATROOM = "/v5/live/leave-response";
    public static final String SERVICE_MESSAGE = "/v5/live/message";
    public static final String RESPONSE_SEND_MESSAGE = "/v5/live/message-response";
    public static final String RESPONSE_RECEIVE_MESSAGE = "/v5/live/message";
    public static final String RESPONSE_RECEIVE_SYS_MESSAGE = "/v5/live/sysmessage";
    public static final String MESSAGE_OVER_TIME_THREAD_ID = "delay_response_send_message";

    /**
     * Process-wide singleton, created lazily by newInstance_ under the class lock.
     */
    private static MessageManager instance_;

    private Context context;
    /**
     * Send-side actions told when a message finishes or fails; handleUserMessage and
     * handleGroupMessage declare a local with the same name that hides this field.
     */
    IMessageSendActions messageHandler;
    ISystemStatus systemStatus;
    MainApp app;
    IJsonUtils jsonUtils;
    IDBHandler dbHandler;

    /**
     * Null until setIMService runs; the user, group and media receive paths dereference it.
     */
    private IMService mIMService;
    /**
     * Response paths registered one by one in setIMService; they match the cases that
     * doReceiveMessage dispatches on.
     */
    private static final String[] GENERIC_MESSAGES = {
            RESPONSE_RECEIVE_MESSAGE,
            RESPONSE_JOIN_CHATROOM,
            RESPONSE_SEND_MESSAGE,
            RESPONSE_LEAVE_CHATROOM,
            RESPONSE_RECEIVE_SYS_MESSAGE

    };

    /**
     * Only the application context is stored, so the singleton does not keep a caller's Activity
     * alive.
     */
    private MessageManager(Context context) {
        this.context = context;
    }

    /**
     * Re-checks instance_ under the lock, so two first callers racing through getInstance_ still
     * get one instance; init_ runs once, right after construction.
     */
    public synchronized static MessageManager newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new MessageManager(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        app = MainApp.getInstance();
        messageHandler = MessageSendActions.getInstance_(context);
        jsonUtils = JsonUtils.getInstance_();
        systemStatus = SystemStatus.getInstance_();
        dbHandler = DBHandler.getInstance_(context);
    }

    /**
     * Unsynchronized fast path; only the first creation goes through the synchronized
     * newInstance_.
     */
    public static MessageManager getInstance_(Context context) {
        return instance_ == null ? newInstance_(context) : instance_;
    }

    @Override
    public void contactReceive(long uuid, String nameMd5, boolean hasDecrypted, String cardNameMd5, long timestamp, String msg_uuid) {

    }

    /**
     * Only contentBuf is read; roomId, sys, timestamp and msg_uuid are ignored. A null buffer is
     * dropped silently.
     */
    @Override
    public void forwardReceive(long uuid, String roomId, boolean sys, byte[] contentBuf, long timestamp, String msg_uuid) {
        if (contentBuf != null) {
            // a leading -1 byte marks a binary paint command
            if (contentBuf[0] == -1) {
                CallService.getInstance().onReceiveCommandByteArray(contentBuf);
                // The second byte is logged as the paint type.
                Utils.debugFormat("forwardReceive paint type: %s, length: %s", contentBuf[1], contentBuf.length);
            } else {
                JSONObject object = null;
                // Any other first byte means the buffer is UTF-8 JSON text; if parsing fails,
                // object stays null and is still passed on below.
                String content = new String(contentBuf, Charset.forName("UTF-8"));
                try {
                    object = new JSONObject(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int type = jsonUtils.getInt(object, "type");
                Utils.debugFormat("forwardReceive : %s, %s", type, content);
                // Type 7 broadcasts the camera state and falls through to CallService; types 10
                // and 11 return early, so CallService never sees them. Example:
                // {"type":7,"value":0} sends isClose true, then calls onReceiveCommand(7, object).
                switch (type) {
                    case 7:
                        int value = jsonUtils.getInt(object, "value");
                        processCameraStatus(value == 0);
                        break;
                    case 10:
                        processGameBubbleCmd(jsonUtils.getString(object, "value"));
                        return;
                    case 11:
                        processSecretaryInfoCmd(object);
                        return;
                    default:
                        break;
                }
                // Reached for type 7 and for every unmatched type.
                CallService.getInstance().onReceiveCommand(type, object);
            }
        }
    }

    /**
     * Sends a local broadcast whose boolean "value" extra is true when the sender's value was 0.
     */
    private void processCameraStatus(boolean isClose) {
        Intent intent = new Intent("me.torrenor.open_camera_change");
        intent.putExtra("value", isClose);
        LocalBroadcastManager.getInstance(app.getApplicationContext()).sendBroadcast(intent);
    }

    private void processCommandMessage(int type, int value, String room_id, String group_id, int volume) {
        Intent intent = new Intent("me.torrenor.open_command_message");
        intent.putExtra("type", type);
        intent.putExtra("value", value);
        intent.putExtra("room_id", room_id);
        intent.putExtra("group_id", group_id);
        intent.putExtra("seq", volume);
        LocalBroadcastManager.getInstance(app.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Both "address" and "deviceid" are required; if either is missing, getString throws and no
     * broadcast is sent. The device id is sent under the "description" key.
     */
    private void processSecretaryInfoCmd(JSONObject jsonObject) {
        try {
            String value = jsonObject.getString("address");
            String deviceid = jsonObject.getString("deviceid");
            Intent intent = new Intent("me.torrenor.open_torrenor_secretary_information");
            intent.putExtra("address", value);
            intent.putExtra("description", deviceid);
            LocalBroadcastManager.getInstance(app.getApplicationContext()).sendBroadcast(intent);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * The "value" field is itself a JSON string. "type" and "value" are required, and missing
     * either skips the broadcast through the outer catch.
     */
    private void processGameBubbleCmd(String values) {
        try {
            JSONObject jsonObject = new JSONObject(values);
            int type = jsonObject.getInt("type");
            int value = jsonObject.getInt("value");
            int master = 0;
            String room_id = null;
            String bubbleUUID = null;
            // Optional fields: master defaults to 0, while room_id and bubbleUUID stay null when
            // absent, and each missing one is ignored on its own.
            try {
                master = jsonObject.getInt("master");
            } catch (Exception e) {

            }
            try {
                room_id = jsonObject.getString("callRoomId");
            } catch (Exception e) {

            }
            try {
                bubbleUUID = jsonObject.getString("bubbleUUID");
            } catch (Exception e) {

            }
            Intent intent = new Intent("me.torrenor.open_command_message_bubble_game");
            intent.putExtra("type", type);
            intent.putExtra("value", value);
            intent.putExtra("master", master);
            intent.putExtra("room_id", room_id);
            intent.putExtra("bubble_game_uuid", bubbleUUID);
            LocalBroadcastManager.getInstance(app.getApplicationContext()).sendBroadcast(intent);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Messages arriving while offline messages are loading are skipped entirely here; the same
     * gate guards every receive callback below.
     */
    @Override
    public void groupMessageReceive(long uuid, String groupId, String nameMd5, String content, long timestamp, String msg_uuid, int extraType) {
        if (!app.isLoadingOfflineMsg()) {
            handleGroupMessage(uuid, groupId, nameMd5, content, "text", timestamp, msg_uuid, extraType);
        }
    }

    @Override
    public void groupImageReceive(long uuid, String groupId, String nameMd5, String url, long timestamp, String msg_uuid, int extraType) {
        if (!app.isLoadingOfflineMsg()) {
            handleGroupMessage(uuid, groupId, nameMd5, url, "picurl", timestamp, msg_uuid, extraType);
        }
    }

    @Override
    public void userMessageReceive(long uuid, String nameMd5, boolean hasDecrypted, String content, long timestamp, String msg_uuid) {
        if (!app.isLoadingOfflineMsg()) {
            // An undecrypted message triggers a session-key request for the sender under a fresh
            // UUID, but the content is still handled as received.
            if (!hasDecrypted) {
                mIMService.requestForSessionkey(nameMd5, Utils.getUUID());
            }
            handleUserMessage(uuid, nameMd5, content, "text", timestamp, msg_uuid);
        }
    }

    @Override
    public void imageReceive(long uuid, String nameMd5, boolean hasDecrypted, String content, long timestamp, String msg_uuid) {
        if (!app.isLoadingOfflineMsg()) {
            if (!hasDecrypted) {
                mIMService.requestForSessionkey(nameMd5, Utils.getUUID());
            }
            handleUserMessage(uuid, nameMd5, content, "picurl", timestamp, msg_uuid);
        }
    }

    @Override
    public void messageResponse(String msg_uuid, long uuid, MessageStatus status, long timestamp) {
        Utils.debugFormat("MessageManager messageResponse msg_uuid : %s, uuid : %s, status : %s, timestamp : %s", msg_uuid, uuid, status, timestamp);
        handleMessageConfirm(msg_uuid, uuid, status, timestamp);
    }

    @Override
    public void videoMessageReceive(long uuid, String nameMd5, boolean hasDecrypted, String extraData, String snapUrl, String videoUrl, long timestamp, String msg_uuid) {
        if (!app.isLoadingOfflineMsg()) {
            Utils.debug("debug:videoMessageReceive videoUrl = " + videoUrl + ", extraData = " + extraData + ", snapUrl = " + snapUrl);
            // If extraData does not parse, extra is null and the video data is built without it;
            // otherwise read status and praise are reset to 0 for the incoming copy.
            VideoMessageExtra extra = JsonProxy.fromJson(extraData, VideoMessageExtra.class);
            if (null != extra) {
                extra.setReadStatus(0);
                extra.setPraise(0);
            }
            VideoMessageData data = new VideoMessageData(snapUrl, videoUrl, extra);
            // The stored content is the video data re-serialized as JSON, typed "video_sm".
            handleUserMessage(uuid, nameMd5, data.toJsonString(), "video_sm", timestamp, msg_uuid);
        }
    }

    @Override
    public void groupVideoMessageReceive(long uuid, String groupId, String nameMd5, String extraData, String snapUrl, String videoUrl, long timestamp, String msg_uuid, int extraType) {
        if (!app.isLoadingOfflineMsg()) {
            Utils.debug("debug:groupVideoMessageReceive videoUrl = " + videoUrl + ", extraData = " + extraData + ", snapUrl = " + snapUrl);
            VideoMessageExtra extra = JsonProxy.fromJson(extraData, VideoMessageExtra.class);
            if (null != extra) {
                extra.setReadStatus(0);
                extra.setPraise(0);
            }
            VideoMessageData data = new VideoMessageData(snapUrl, videoUrl, extra);
            handleGroupMessage(uuid, groupId, nameMd5, data.toJsonString(), "video_sm", timestamp, msg_uuid, extraType);
        }
    }

    @Override
    public void audioMessageReceive(long uuid, String nameMd5, boolean hasDecrypted, String content, long timestamp, String msg_uuid) {
        if (!app.isLoadingOfflineMsg()) {
            if (!hasDecrypted) {
                mIMService.requestForSessionkey(nameMd5, Utils.getUUID());
            }
            handleUserMessage(uuid, nameMd5, content, "audio_sm", timestamp, msg_uuid);
        }
    }

    @Override
    public void groupAudioMessageReceive(long uuid, String groupId, String nameMd5, String content, long timestamp, String msg_uuid, int extraType) {
        if (!app.isLoadingOfflineMsg()) {
            handleGroupMessage(uuid, groupId, nameMd5, content, "audio_sm", timestamp, msg_uuid, extraType);
        }
    }

    /**
     * Synchronized on this instance, so user and group messages from different threads are handled
     * one at a time. A new push handler is made for each message with the "message_notice" kind,
     * filled in, handled, and then IMService is told the uuid was received.
     */
    private synchronized void handleUserMessage(long uuid, String nameMd5, String content, String type, long timestamp, String msg_uuid) {
        Utils.debug("GetMessage online " + timestamp);
        Utils.debug("debug:handleUserMessage msg_uuid = " + msg_uuid);
        MessageHandler messageHandler = MessageHandler.getPushMessageHandler(app.getApplicationContext(), "message_notice");
        messageHandler.setContent(content);
        messageHandler.setSender(nameMd5);
        messageHandler.setUuid(uuid);
        messageHandler.setMsgUuid(msg_uuid);
        messageHandler.setType(type);
        messageHandler.setTimestamp(timestamp);
        messageHandler.handle();
        mIMService.messageReceived(uuid);
    }

    /**
     * Same as handleUserMessage, but uses the "group_message_notice" kind and also passes the
     * group id and extraType.
     */
    private synchronized void handleGroupMessage(long uuid, String groupId, String nameMd5, String content, String type, long timestamp, String msg_uuid, int extraType) {
        Utils.debug("GetMessage online " + timestamp);
        Utils.debugFormat("===== [MessageReceive] debug:handleGroupMessage uuid: %d msg_uuid: %s", uuid, msg_uuid);
        MessageHandler messageHandler = MessageHandler.getPushMessageHandler(app.getApplicationContext(), "group_message_notice");
        messageHandler.setContent(content);
        messageHandler.setSender(nameMd5);
        messageHandler.setGroupId(groupId);
        messageHandler.setUuid(uuid);
        messageHandler.setMsgUuid(msg_uuid);
        messageHandler.setType(type);
        messageHandler.setTimestamp(timestamp);
        messageHandler.setExtraType(extraType);
        messageHandler.handle();
        mIMService.messageReceived(uuid);
    }

    // handle message confirm
    private synchronized void handleMessageConfirm(String msg_uuid, long uuid, MessageStatus status, long timestamp) {
        changeMsgStatus(status, msg_uuid, uuid, timestamp);
    }

    // confirm message status, set and stop waitting receipt state
    private void changeMsgStatus(MessageStatus mStatus, String msg_uuid, long uuid, long timestamp) {
        // Server or peer receipt stores status 1 and peer read stores status 2, each with the
        // server uuid and timestamp, then ends the send. Every other status counts as failure.
        switch (mStatus) {
            case SERVER_RECEIVED:
            case PEER_RECEIVED:
                dbHandler.updateMessageIdAndStatus(msg_uuid, uuid, timestamp, 1);
                Utils.debug("SendMessage ok " + uuid);
                messageHandler.messageSendEnd(msg_uuid, uuid);
                break;
            case PEER_READ:
                dbHandler.updateMessageIdAndStatus(msg_uuid, uuid, timestamp, 2);
                Utils.debug("SendMessage ok " + uuid);
                messageHandler.messageSendEnd(msg_uuid, uuid);
                break;
            default:
                Utils.debug("SendMessage fail " + uuid + "msg_uuid " + msg_uuid);
                // A failure receipt is reported only when the stored message is not already at
                // status 1, so a late error does not undo a confirmed send.
                if (!isSendSuccess(msg_uuid, uuid)) {
                    messageHandler.messageSendFail(msg_uuid);
                }
                break;
        }
    }

    /**
     * With uuid 0 the message is looked up by its client msg_uuid, otherwise by its server uuid.
     * It returns true only when a stored row exists with status 1; a missing row or any other
     * status gives false.
     */
    private boolean isSendSuccess(String msgUuid, long uuid) {
        if (uuid == 0) {
            DuduMessage dudu = dbHandler.getDuduMessageByMsgUUID(msgUuid);
            if (dudu != null && dudu.getMsgStatus() == 1) {
                Utils.debug("debug:dudumessage uuid = " + uuid + " send success,ignore error confirm...");
                return true;
            }
        } else {
            DuduMessage dudu = dbHandler.getDuduMessageByMsgId(uuid);
            if (dudu != null && dudu.getMsgStatus() == 1) {
                Utils.debug("debug:dudumessage uuid = " + uuid + " send success,ignore error confirm...");
                return true;
            }
        }
        return false;
    }

    /**
     * Installs this object as the IMService message listener and as the generic listener for each
     * GENERIC_MESSAGES path. Calling it again switches to the new service and registers on it.
     */
    @Override
    public void setIMService(IMService imService) {
        mIMService = imService;
        mIMService.setMessageListener(this);
        for (String GENERIC_MESSAGE : GENERIC_MESSAGES) {
            mIMService.registerGenericMessageListener(GENERIC_MESSAGE, this);
        }
    }

    /**
     * Byte-payload generic messages: work kept under this message id is cancelled through
     * BackgroundExecutor before the payload is dispatched. A null id skips the cancel.
     */
    @Override
    public boolean onMessage(MessageHead messageHead, byte[] message) {
        Utils.debugFormat("CallService onMessage message head service : %s,id : %s,message : %s",messageHead.getService(),messageHead.getMessageID(),new String(message));
        String id = messageHead.getMessageID();
        if(id != null){
            BackgroundExecutor.cancelAll(messageHead.getMessageID(), false);
        }
        return doReceiveMessage(messageHead, message);
    }

    /**
     * Map-payload generic messages go straight to CallService and are always reported as handled.
     */
    @Override
    public boolean onMessage(MessageHead messageHead, Map map) {
        CallService.getInstance().onGenericMessage(messageHead, map);
        return true;
    }

    /**
     * Maps a request path to its response path, for example "/v5/live/join" to
     * "/v5/live/join-response". Unknown names give an empty string.
     */
    @Override
    public String getResponseServer(String name) {
        String result = "";
        switch (name) {
            case SERVICE_JOIN:
                result = RESPONSE_JOIN_CHATROOM;
                break;
            case SERVICE_LEAVE:
                result = RESPONSE_LEAVE_CHATROOM;
                break;
            case SERVICE_MESSAGE:
                result = RESPONSE_SEND_MESSAGE;
                break;
        }
        return result;
    }

    /**
     * Dispatched like onMessage, but without cancelling anything by message id.
     */
    @Override
    public void onOverTimeResponse(MessageHead head, byte[] message) {
        Utils.debugFormat("CallService onOverTimeResponse message head : %s", head.getService());
        doReceiveMessage(head, message);
    }


    /**
     * Parses the payload as a GenericMessage and fills its id, sender and room from the head's
     * message id, from and to. It then dispatches by service path and always returns true, even
     * when parsing gives null.
     */
    private boolean doReceiveMessage(final MessageHead head, byte[] message) {
        String content = new String(message);
        GenericMessage msg = JsonHandler.getInstance().fromJson(content, GenericMessage.class);
        if (msg == null) {
            Utils.debugFormat("CallService onMessage message is null");
        } else {
            Utils.debugFormat("CallService doReceiveMessage message id : %s", head.getMessageID());
            msg.setId(head.getMessageID());
            msg.setSenderId(head.getFrom());
            msg.setRoomId(head.getTo());
            // Stays -1 for a service outside the five response paths, so no CallService method is
            // called for it.
            int i = -1;
            switch (head.getService()) {
                case RESPONSE_RECEIVE_MESSAGE:
                    i = 2;
                    break;
                case RESPONSE_JOIN_CHATROOM:
                    i = 0;
                    break;
                case RESPONSE_SEND_MESSAGE:
                    i = 1;
                    break;
                case RESPONSE_LEAVE_CHATROOM:
                    i = 3;
                    break;
                case RESPONSE_RECEIVE_SYS_MESSAGE:
                    i = 4;
                    break;
            }
            switch (i) {
                case 0:
                    CallService.getInstance().onJoinChatRoomResponse(msg);
                    break;
                case 1:
                    CallService.getInstance().onSendMessageResponse(msg);
                    break;
                case 2:
                    CallService.getInstance().onReceiveMessage(msg);
                    break;
                case 3:
                    CallService.getInstance().onLeaveChatRoomResponse(msg);
                    break;
                case 4:
                    CallService.getInstance().onReceiveSystemMessage(msg);
            }
        }
        return true;
    }
}
