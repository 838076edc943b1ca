/*
 * Queues outgoing chat messages so that only one is handed to IMService at a time, and moves on to
 * the next once the current one has an outcome. sendMessage stamps the current uid on the message,
 * then either dispatches it straight away or appends it to messagePool. imServiceSend picks the
 * IMService call by message type. messageSendEnd and messageSendFail reload the message from the
 * database by its uuid, publish status events and SDK notifications, and call startSend, which
 * sends the next queued message or clears isSending. A failed send is retried after 500 ms until
 * two minutes have passed since its send time, and is then stored as failed with status 4.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;
import android.text.TextUtils;

import com.palmwin.proxy.JsonProxy;

import java.util.Deque;
import java.util.LinkedList;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.interfaces.IMessageSendActions;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.model.AudioMessageData;
import me.torrenor.mobilecg.model.DuduMessageExtra;
import me.torrenor.mobilecg.model.GifMsgBody;
import me.torrenor.mobilecg.model.PraiseVideoExtra;
import me.torrenor.mobilecg.model.PraiseVideoMessageInfo;
import me.torrenor.mobilecg.model.UserDefineMsgData;
import me.torrenor.mobilecg.model.VideoMessageData;
import me.torrenor.mobilecg.model.VideoMessageExtra;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.UtilsImpl;
import me.torrenor.mobilecg.util.interfaces.IUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包含所有发送消息的逻辑.
 *
 */
public class MessageSendActions implements IMessageSendActions {
    /**
     * Single shared instance, created by newInstance_ on the first request.
     */
    private static MessageSendActions instance_;

    /**
     * Bit flags OR-ed into the flag argument of sendSystemMessage; for example, the video praise
     * send combines GROUP, PUSH, RELIABLE and SAVE into 32+4+16+1 = 53.
     */
    static int FLAG_SAVE =1;
    static int FLAG_READ =2;
    static int FLAG_PUSH = 4;
    static int FLAG_PUSH_INCREASE = 8;
    static int FLAG_RELIABLE = 16;
    static int FLAG_GROUP = 32;
    public IConfig configHandler;
    public IDBHandler dbHandler;
    public IEventSender eventSender;
    public IMService imService;
    public IUtils utils;
    /**
     * FIFO of messages that wait while another is in flight: sendMessage adds to the tail and
     * startSend takes from the head.
     */
    private Deque<DuduMessage>  messagePool = new LinkedList<>();
    /**
     * Set when a message is dispatched directly, and stays true across queued sends; only
     * startSend clears it, and only when the pool is empty.
     */
    private boolean isSending = false;
    private Context context;

    /**
     * Only the application context is kept, so the singleton holds no reference to the caller's
     * own context.
     */
    private MessageSendActions(Context context, Object view) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads instance_ without locking and falls through to the synchronized newInstance_, which
     * checks again before creating.
     */
    public static MessageSendActions getInstance_(Context context, Object view) {
        return instance_ == null ? newInstance_(context) : instance_;
    }

    /**
     * Builds the instance and wires its handlers on the first call; later calls return the
     * existing object.
     */
    public static synchronized MessageSendActions newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new MessageSendActions(context.getApplicationContext(), null);
            instance_.init_();
        }
        return instance_;
    }

    /**
     * afterInject runs last and sets configHandler, which sendMessage and the send callbacks read
     * for the current uid and avatar.
     */
    private void init_() {
        dbHandler = DBHandler.getInstance_(context);
        utils = UtilsImpl.getInstance_(context);
        imService = IMService.getInstance_(context);
        eventSender = EventSender.getInstance_();
        afterInject();
    }

    public static MessageSendActions getInstance_(Context context) {
        return getInstance_(context, null);
    }

    public void afterInject() {
        configHandler = ConfigHandler.getInstance_(context);
    }

    /**
     * A null message is ignored. The message's user is overwritten with the logged-in uid before
     * it is queued or sent. When idle, the message sets isSending and goes out directly; messages
     * arriving while busy wait in the pool until startSend reaches them.
     */
    public synchronized void sendMessage(DuduMessage message) {
        if(message != null) {
            Utils.debug("debug:sendMessage start " + message.getMsgUUID());
            message.setUser(configHandler.getUid());
            if(isSending) {
                Utils.debug("debug:sendMessage sending, put in pool "+message.getMsgUUID());
                messagePool.addLast(message);
            } else {
                Utils.debug("debug:sendMessage direct "+message.getMsgUUID());
                isSending = true;
                imServiceSend(message, false);
            }
        }
    }

    /**
     * Dispatches by message type. The queue advances through messageSendFail, messageSendEnd, or
     * locally when a text is filtered, a type is matched by no branch, or a video or praise body
     * does not parse; such a message is marked failed and startSend is called.
     */
    private void imServiceSend(DuduMessage message, boolean isReSend) {
        String uuid = message.getMsgUUID();
        CGSDKClientImpl.getInternalInstance().notifyMessageSendStart(message);
        if(message.getMsgType().equals("text")) {
            // Text that contains filtered words is never handed to IMService; it is failed at once
            // and the queue moves on.
            if (CGSDKClientImpl.getInternalInstance().hasFilterWords(message.getMsgRaw())) {
                setMessageFail(message);
                startSend();
            } else {
                // Group sends also pass the message's extra type; user sends do not.
                if(message.getConversationType() == ConversationType.GROUP) {
                    imService.sendTextMessageToGroup(message.getConversationId(), message.getMsgRaw(), uuid, isReSend, message.getExtraType());
                } else if(message.getConversationType() == ConversationType.USER) {
                    imService.sendTextMessageToUser(message.getConversationId(), message.getMsgRaw(), uuid, isReSend);
                }
            }
        } else if(message.getMsgType().equals("picurl")) {
            Utils.debugFormat("debug:sendMessage to:%s image:%s", uuid, message.getMsgRaw());
            if(message.getConversationType() == ConversationType.GROUP) {
                imService.sendImageUrlToGroup(message.getConversationId(), message.getMsgRaw(), uuid, isReSend,message.getExtraType());
            } else if(message.getConversationType() == ConversationType.USER) {
                imService.sendImageUrlToUser(message.getConversationId(), message.getMsgRaw(), uuid, isReSend);
            }
        } else if(message.getMsgType().equals("audio_sm")) {
            // The audio body is parsed from the message, its URL gets the time interval from the
            // message extra, and the body is serialized back to JSON for the send.
            AudioMessageData audioMessageData = message.getMessageObject(AudioMessageData.class);
            String audioUrl = audioMessageData.getAudioUrl();
            DuduMessageExtra extra = message.getExtra();
            int time_interval =  extra.getTimeInternal();
            // Appends the interval inside braces: with an interval of 3, "a.mp3" becomes
            // "a.mp3?time_interval={3}".
            audioUrl += "?time_interval={###}".replace("###", time_interval + "");
            audioMessageData.setAudioUrl(audioUrl);
            if(message.getConversationType() == ConversationType.GROUP) {
                imService.sendAudioMessageToGroup(message.getConversationId(), JsonProxy.toJson(audioMessageData),uuid,isReSend,message.getExtraType());
            } else if(message.getConversationType() == ConversationType.USER) {
                imService.sendAudioMessageToUser(message.getConversationId(), JsonProxy.toJson(audioMessageData),uuid,isReSend);
            }
        } else if(message.getMsgType().equals("video_sm")) {
            // A video body must parse and carry an extra; that extra is sent as JSON together with
            // the snapshot and video URLs taken from the body.
            VideoMessageData videoData = JsonProxy.fromJson(message.getMsgRaw(), VideoMessageData.class);
            if(videoData != null && videoData.getExtra() != null) {
                if(message.getConversationType() == ConversationType.GROUP) {
                    imService.sendVideoMessageToGroup(message.getConversationId(), videoData.getExtra().toJsonString(), videoData.getSnapUrl(), videoData.getVideoUrl(), uuid,isReSend,message.getExtraType());
                } else if(message.getConversationType() == ConversationType.USER) {
                    imService.sendVideoMessageToUser(message.getConversationId(), videoData.getExtra().toJsonString(), videoData.getSnapUrl(), videoData.getVideoUrl(), uuid,isReSend);
                }
            } else {
                setMessageFail(message);
                startSend();
            }
        }
        else if(message.getMsgType().equals("group_video_praise")) {
            String userId = configHandler.getUid();
            String groupId = message.getConversationId();
            // The praise extra supplies the push text, plus the target, action and type that
            // getPraiseVideoString wraps; the group id serves as both sender and receiver of the
            // type 23 system message.
            PraiseVideoExtra extra = JsonProxy.fromJson(message.getMsgRaw(), PraiseVideoExtra.class);
            if(extra != null) {
                Utils.debug("sendMessage resend");
                imService.sendSystemMessage(23,FLAG_GROUP|FLAG_PUSH|FLAG_RELIABLE|FLAG_SAVE,groupId, groupId, 0L,
                        extra.getPush(),getPraiseVideoString(userId,extra.getTarget(),
                                groupId,extra.getAction(),extra.getType()),message.getMsgUUID());
            } else {
                setMessageFail(message);
                startSend();
            }
        } else if (TextUtils.equals("user_defined", message.getMsgType())) {
            // User-defined and gif messages go out as system messages built by the helpers below.
            sendUserDefineMessage(message);
        } else if (TextUtils.equals("gif", message.getMsgType())) {
            sendGifMessage(message);
        } else {
            setMessageFail(message);
            startSend();
        }
    }

    /**
     * Sends a gif as system message type 25, with flags 29 for a contact or 61 once the GROUP bit
     * 32 is added. The push text is the gif name, or a string resource when the body does not
     * parse or the name is empty. The raw body is wrapped as the info of a JSON object whose type
     * names group or contact.
     */
    private void sendGifMessage(DuduMessage message) {

        int flag = FLAG_PUSH | FLAG_RELIABLE | FLAG_SAVE | FLAG_PUSH_INCREASE;
        if (message.getConversationType() == ConversationType.GROUP) {
            flag |= FLAG_GROUP;
        }

        GifMsgBody gifMsgBody = JsonProxy.fromJson(message.getMsgRaw(), GifMsgBody.class);

        String pushMsg = null;
        if (gifMsgBody != null) {
            pushMsg = gifMsgBody.getName();
        }

        if (TextUtils.isEmpty(pushMsg)) {
            pushMsg = context.getResources().getString(R.string.solrofen_animation_emoticon);
        }

        JSONObject obj= new JSONObject();

        try {
            obj.put("type", message.getConversationType() == ConversationType.GROUP ? "chat_user_gif_group" : "chat_user_gif_contact");
            obj.put("info",  message.getMsgRaw());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String wrappedMessage = obj.toString();

        imService.sendSystemMessage(25, flag, message.getSender(), message.getConversationId(), 0L, pushMsg, wrappedMessage, message.getMsgUUID());

    }

    /**
     * Sends a user-defined message as system message type 24, with the same flags as gifs. The
     * push text comes from the parsed body; when the body does not parse, both the push text and
     * the payload stay empty strings and the message is still sent.
     */
    private void sendUserDefineMessage(DuduMessage message) {

        int flag = FLAG_PUSH | FLAG_RELIABLE | FLAG_SAVE | FLAG_PUSH_INCREASE;
        if (message.getConversationType() == ConversationType.GROUP) {
            flag |= FLAG_GROUP;
        }

        UserDefineMsgData msgData = JsonProxy.fromJson(message.getMsgRaw(), UserDefineMsgData.class);

        String pushMsg = "";
        String wrappedMessage = "";
        if (msgData != null) {
            pushMsg = msgData.getPushText();
            JSONObject obj = new JSONObject();

            try {
                obj.put("type", message.getConversationType() == ConversationType.GROUP ? "chat_user_define_group" : "chat_user_define_contact");
                obj.put("info", message.getMsgRaw());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            wrappedMessage = obj.toString();
        }

        imService.sendSystemMessage(24, flag, message.getSender(), message.getConversationId(), 0L, pushMsg, wrappedMessage, message.getMsgUUID());
    }

    /**
     * Called with the uuid of the failed message, which is reloaded from the database; a uuid not
     * found there just advances the queue.
     */
    public synchronized void messageSendFail(String msg_uuid) {
        Utils.debug("debug:sendMessage send fail,"+msg_uuid);
        DuduMessage message=dbHandler.getDuduMessageByMsgUUID(msg_uuid);
        if (message!=null) {
            // Own messages get the current avatar URL before the status event carries them.
            if(configHandler.getUid().equals(message.getSender())) {
                message.setAvatarUrl(configHandler.getAvatarUrl());
            }
            // Within the two-minute window the message is retried and the queue does not advance,
            // so isSending stays true until this message ends one way or the other.
            if(isMessageSendTimeout(message.getSendTime())) {
                setMessageFail(message);
                startSend();
            } else {
                resendAfterAwhile(message);
            }
        } else {
            startSend();
        }
    }

    /**
     * The limit is 2*60*1000 = 120000 ms and must be strictly exceeded: a message sent at 1000
     * counts as timed out from 121001, not at 121000.
     */
    public boolean isMessageSendTimeout(long sendTime) {
        return utils.getCurrentTime()-sendTime > (2*60*1000);
    }

    /**
     * Parses the video body, sets its praise count to 0, writes the body back into msgRaw and
     * saves the message on the IO thread.
     */
    private void changeMessageExtra(DuduMessage data) {
        VideoMessageData videoData = JsonProxy.fromJson(data.getMsgRaw(), VideoMessageData.class);
        if(videoData != null) {
            VideoMessageExtra extra = videoData.getExtra();
            extra.setPraise(0);
            videoData.setExtra(extra);
            data.setMsgRaw(videoData.toJsonString());
            updateDuduMessage(data);
        }
    }

    /**
     * Runs the database update on the IO thread; the caller does not wait for it.
     */
    void updateDuduMessage(DuduMessage data) {
        BackgroundExecutor.execute(() -> updateDuduMessage_(data), BackgroundExecutor.ThreadType.IO);
    }

    void updateDuduMessage_(DuduMessage data) {
        dbHandler.updateDuduMessage(data);
    }

    // Retries on the IO thread after a 500 ms delay.
    void resendAfterAwhile(DuduMessage message) {
        BackgroundExecutor.execute(() -> resendAfterAwhile_(message), 500L, BackgroundExecutor.ThreadType.IO);
    }

    /**
     * Sends the same message again, with isReSend true passed through to the IMService call.
     */
    void resendAfterAwhile_(DuduMessage message) {
        Utils.debug("debug:sendMessage resend after");
        imServiceSend(message, true);
    }

    /**
     * The long uuid argument is forwarded unchanged into the status change event, while msg_uuid
     * is used to reload the message.
     */
    public synchronized void messageSendEnd(String msg_uuid,long uuid) {
        Utils.debug("debug:sendMessage send success,"+msg_uuid);
        DuduMessage message=dbHandler.getDuduMessageByMsgUUID(msg_uuid);
        if (message==null) {
            // A message missing from the database still advances the queue.
            startSend();
        } else {
            if(configHandler.getUid().equals(message.getSender())) {
                message.setAvatarUrl(configHandler.getAvatarUrl());
            }
            messageStatusChanged(message, msg_uuid, uuid);
            CGSDKClientImpl.getInternalInstance().notifyMessageSendEnd(message);
            startSend();
        }
    }

    /**
     * Takes the next queued message and dispatches it while isSending stays true; only an empty
     * pool resets the flag, so the next sendMessage goes out directly. A queued message that
     * imServiceSend rejects calls back into this method, so consecutive rejected messages are
     * drained in one chain.
     */
    private void startSend() {
        Utils.debug("debug:sendMessage send next");
        if(messagePool.size()>0) {
            imServiceSend(messagePool.removeFirst(), false);
        } else {
            Utils.debug("debug:sendMessage send next, null");
            isSending = false;
        }
    }

    /**
     * Posts the status change for this message, then a conversation update.
     */
    private void messageStatusChanged(DuduMessage message, String msg_uuid, long uuid) {
        eventSender.sendMsgStatusChangeEvent(msg_uuid, uuid, message);
        eventSender.conversationUpdate();
    }

    /**
     * Status 4 is written to the database synchronously here, unlike in updateDuduMessage, and the
     * event uses the stored message id as its numeric id.
     */
    private void setMessageFail(DuduMessage message) {
        Utils.debug("debug:sendMessage send fail,time out,"+message.getMsgUUID());
        message.setMsgStatus(4);
        dbHandler.updateDuduMessage(message);
        messageStatusChanged(message, message.getMsgUUID(), message.getMsgId());
        CGSDKClientImpl.getInternalInstance().notifyMessageSendEnd(message);
    }

    /**
     * Sends an unsupported-message notice for uuid to the user "to" as system message type 18 with
     * flag 1 (FLAG_SAVE) under a fresh uuid; it bypasses the pool and isSending.
     */
    public void sendUnsupportMessage(String uuid,String to) {
        Utils.debug("NotSupport send " + uuid);
        imService.sendSystemMessage(18, 1, configHandler.getUid(),to, 0L, null,getNotSupportString(uuid),Utils.getUUID());
    }

    /**
     * The info value is the praise info serialized as a string, so the result holds JSON nested as
     * an escaped string: {"type":"group_comment","info":"{...}"}.
     */
    private String getPraiseVideoString(String praiserId, String targetId,
                                        String groupId, int action, int type) {
        JSONObject obj= new JSONObject();
        PraiseVideoMessageInfo msgContent = new PraiseVideoMessageInfo(targetId,
                praiserId, groupId, action,type);
        String info = msgContent.toJsonString();
        try {
            obj.put("type", "group_comment");
            obj.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Produces {"type":"unsupport","info":<uuid>}.
     */
    private String getNotSupportString(String uuid) {
        JSONObject obj= new JSONObject();
        try {
            obj.put("type", "unsupport");
            obj.put("info", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

}
