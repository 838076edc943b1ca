/*
 * Builds outgoing chat messages (text, image, audio, GIF, video, and forwarded copies of an
 * existing message) and drives them toward the network. Each builder stamps a message with the
 * user's own uid, nickname and avatar from config, a fresh UUID and a msgId from the sequence
 * generator, and a status of -1. It then stores the message through dbHandler, reports it to the
 * view, and passes it either to messageSendActions for a direct send or to fileSendManager when a
 * file has to go up first. Most public methods post their underscored twin to BackgroundExecutor,
 * while a few run on the caller's thread. The class also sends JSON status commands through
 * imService, re-dispatches pending messages, and uploads original images with a cached result.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;
import android.text.TextUtils;

import com.solrofen.im.generic.MessageHead;
import com.palmwin.proxy.JsonProxy;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DuduMessageActions implements me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions 
{
    /**
     * Context used to look up every collaborator in init_; view_ is the raw view object that init_
     * wraps into the typed view field.
     */
    private Context context_;
    private Object view_;

    
    /**
     * Every call builds a new instance with its own set of collaborators, because nothing is
     * cached here; the view is null in this overload.
     */
    public static me.torrenor.mobilecg.actions.DuduMessageActions getInstance_(Context context) {
        return me.torrenor.mobilecg.actions.DuduMessageActions.getInstance_(context, null);
    }

    public static me.torrenor.mobilecg.actions.DuduMessageActions getInstance_(Context context, Object view) {
        return new me.torrenor.mobilecg.actions.DuduMessageActions(context, view);
    }

    /**
     * The constructor is private, so the getInstance_ factories are the only way to create an
     * instance, and all wiring finishes before either factory returns.
     */
    private DuduMessageActions(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    /**
     * Wires all collaborators in order: config comes from init() and the view proxy is built last.
     * No public method should run before this finishes, because every message builder reads
     * config.
     */
    private void init_() {
        app = me.torrenor.mobilecg.MainApp.getInstance();
        imService = me.torrenor.mobilecg.IMService.getInstance_(context_);
        netHandler = me.torrenor.mobilecg.net.NetHandler.getInstance_(context_);
        // Replaces the handler fetched on the line above with the object returned by the wrapper's
        // factory, so later uses of netHandler go through that wrapper rather than the bare
        // handler.
        netHandler = (me.torrenor.mobilecg.net.INetHandler) me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler.newInstance(netHandler);
        imageUtils = me.torrenor.mobilecg.util.ImageUtils.getInstance_(context_);
        dbHandler = me.torrenor.mobilecg.handler.DBHandler.getInstance_(context_);
        sequenceGenerator = me.torrenor.mobilecg.util.SequenceGenerator.getInstance_();
        // Passes this instance in, so the send actions hold a reference back to the object that is
        // still being initialised.
        messageSendActions = me.torrenor.mobilecg.actions.MessageSendActions.getInstance_(context_, this);
        networkUtils = me.torrenor.mobilecg.util.NetworkUtils.getInstance(context_);
        userHandler = me.torrenor.mobilecg.handler.UserHandler.getInstance_(context_);
        fileSendManager = me.torrenor.mobilecg.actions.FileSendManager.getInstance_(context_);
        eventSender = me.torrenor.mobilecg.handler.EventSender.getInstance_();
        init();
        // The typed view is a proxy built over view_ for the IMessageView interface, and every
        // view callback in this class goes through it.
        view = (me.torrenor.mobilecg.viewinterfaces.IMessageView)me.torrenor.mobilecg.util.ReflectInterfaceProxy.newInstance(me.torrenor.mobilecg.viewinterfaces.IMessageView.class, view_);
    }

    /**
     * Queried through isChating to decide whether the user currently has a conversation open.
     */
    me.torrenor.mobilecg.MainApp app;
    me.torrenor.mobilecg.IMService imService;
    me.torrenor.mobilecg.net.INetHandler netHandler;
    me.torrenor.mobilecg.util.interfaces.IImageUtils imageUtils;
    me.torrenor.mobilecg.handler.interfaces.IDBHandler dbHandler;
    me.torrenor.mobilecg.util.interfaces.ISequenceGenerator sequenceGenerator;
    me.torrenor.mobilecg.actions.interfaces.IMessageSendActions messageSendActions;
    me.torrenor.mobilecg.util.interfaces.INetwork networkUtils;
    me.torrenor.mobilecg.handler.interfaces.IUserHandler userHandler;
    me.torrenor.mobilecg.actions.interfaces.IFileSendManager fileSendManager;
    me.torrenor.mobilecg.handler.interfaces.IEventSender eventSender;
    /**
     * Source of the user's own uid, nickname, avatar and session id; it is assigned in init(), not
     * in init_ itself.
     */
    me.torrenor.mobilecg.handler.interfaces.IConfig config;

    void init() {
        config = me.torrenor.mobilecg.handler.ConfigHandler.getInstance_(context_);
    }

    me.torrenor.mobilecg.viewinterfaces.IMessageView view;

    @Override
    public void sendMessage(final me.torrenor.mobilecg.database.entity.DuduMessage message) {
        // Returns at once; the send happens later on an IO worker thread, so callers must not
        // expect the message to be dispatched when this returns.
        BackgroundExecutor.execute(() -> sendMessage_(message), BackgroundExecutor.ThreadType.IO);

    }

    void sendMessage_(me.torrenor.mobilecg.database.entity.DuduMessage message) {
        messageSendActions.sendMessage(message);
    }

    @Override
    public void batchSendMessage(final me.torrenor.mobilecg.database.entity.BaseContact[] contacts, final me.torrenor.mobilecg.database.entity.DuduMessage message, final String curUser) {
        BackgroundExecutor.execute(() -> batchSendMessage_(contacts, message, curUser), BackgroundExecutor.ThreadType.IO);

    }

    /**
     * Makes one new copy of message per valid contact, stores every copy, and only then lets the
     * view decide when the copies go out. The copy addressed to curUser is handed to the view
     * separately so it can show that one.
     */
    void batchSendMessage_(me.torrenor.mobilecg.database.entity.BaseContact[] contacts, me.torrenor.mobilecg.database.entity.DuduMessage message, String curUser) {
        List<me.torrenor.mobilecg.database.entity.DuduMessage> listSending = new ArrayList<>();
        me.torrenor.mobilecg.database.entity.DuduMessage curUserMsg = null;
        for (int i=0 ; i<contacts.length; i++) {
            // A contact marked as a group is skipped when the database does not know that group
            // id, so no copy is stored or sent for it.
            if (contacts[i].isGroup() &&
                    !dbHandler.isGroup(contacts[i].getBaseId())) {
                continue;
            }

            // Adding the loop index keeps send times apart even inside one millisecond: with the
            // clock reading T, contacts at indexes 0 and 2 get T and T+2. A skipped index leaves a
            // gap.
            long timestamp = System.currentTimeMillis() + i;
            long pid = sequenceGenerator.getSequence();
            // Only the type, raw body and extra are carried over from the source message; the
            // UUID, msgId, sender, conversation and profile fields are all fresh.
            me.torrenor.mobilecg.database.entity.DuduMessage forwardMessage = new me.torrenor.mobilecg.database.entity.DuduMessage()
                    .setMsgUUID(Utils.getUUID())
                    .setSendTime(timestamp)
                    .setMsgType(message.getMsgType())
                    .setSender(config.getUid())
                    .setConversationId(contacts[i].getBaseId())
                    .setMsgRaw(message.getMsgRaw())
                    .setMsgId(pid)
                    .setConversationType(contacts[i].isGroup() ?
                            me.torrenor.mobilecg.database.entity.ConversationType.GROUP :
                            me.torrenor.mobilecg.database.entity.ConversationType.USER)
                    .setMsgStatus(-1)
                    .setNickname(config.getNickname())
                    .setAvatarUrl(config.getAvatarUrl())
                    .setProgress(200)
                    .setExtra(message.getExtra());
            forwardMessage.setUser(config.getUid());
            dbHandler.addDuduMessage(forwardMessage, contacts[i].getSetting());
            listSending.add(forwardMessage);
            // If several contacts share curUser's id, the last copy wins; if none match, the view
            // receives null.
            if (contacts[i].getBaseId().equals(curUser)) {
                curUserMsg = forwardMessage;
            }
        }

        // The copies are only dispatched if the view runs this callback. Each sendMessage call
        // then posts one more IO task per copy, so sends are queued rather than run inline.
        view.batchSendMessageResponse(curUserMsg, message.getMsgType(), curUser, () -> {
            for (me.torrenor.mobilecg.database.entity.DuduMessage msg : listSending) {
                sendMessage(msg);
            }
        });

    }

    /**
     * Does the same per-contact copying as batchSendMessage_, but runs on the caller's thread with
     * no view round trip. Each copy is queued for sending right after it is stored, and the copy
     * addressed to curUser, or null, is returned.
     */
    @Override
    public me.torrenor.mobilecg.database.entity.DuduMessage batchSendMessageToTarget(final me.torrenor.mobilecg.database.entity.BaseContact[] contacts, final me.torrenor.mobilecg.database.entity.DuduMessage message, final String curUser) {
        me.torrenor.mobilecg.database.entity.DuduMessage curUserMsg = null;
        for (int i=0 ; i<contacts.length; i++) {
            if (contacts[i].isGroup() &&
                    !dbHandler.isGroup(contacts[i].getBaseId())) {
                continue;
            }

            long timestamp = System.currentTimeMillis() + i;
            long pid = sequenceGenerator.getSequence();
            me.torrenor.mobilecg.database.entity.DuduMessage forwardMessage = new me.torrenor.mobilecg.database.entity.DuduMessage()
                    .setMsgUUID(Utils.getUUID())
                    .setSendTime(timestamp)
                    .setMsgType(message.getMsgType())
                    .setSender(config.getUid())
                    .setConversationId(contacts[i].getBaseId())
                    .setMsgRaw(message.getMsgRaw())
                    .setMsgId(pid)
                    .setConversationType(contacts[i].isGroup() ?
                            me.torrenor.mobilecg.database.entity.ConversationType.GROUP :
                            me.torrenor.mobilecg.database.entity.ConversationType.USER)
                    .setMsgStatus(-1)
                    .setNickname(config.getNickname())
                    .setAvatarUrl(config.getAvatarUrl())
                    .setProgress(200)
                    .setExtra(message.getExtra());
            forwardMessage.setUser(config.getUid());
            dbHandler.addDuduMessage(forwardMessage, contacts[i].getSetting());
            if (contacts[i].getBaseId().equals(curUser)) {
                curUserMsg = forwardMessage;
            }

            // This queues the send on the IO executor, so the method may return before any copy
            // has left.
            sendMessage(forwardMessage);
        }
        return curUserMsg;
    }

    @Override
    public void sendImageMessage(final String[] path, final String to, final boolean isGroup, final int setting) {
        BackgroundExecutor.execute(() -> sendImageMessage_(path, to, isGroup, setting), BackgroundExecutor.ThreadType.IO);

    }

    void sendImageMessage_(String[] path, String to, boolean isGroup, int setting) {
        doSendImageMessage(path, to, isGroup, setting);
    }

    /**
     * Handles each path in turn: store, show, then queue for upload, in that order, so the view
     * and the file sender both see a message that already exists in the database. The body is JSON
     * of an ImageMsgBody holding the local path and an empty second field.
     */
    private void doSendImageMessage(String[] path, String to, boolean isGroup, int setting) {
        for (String imagePath : path) {
            // Each image takes a sequence value of its own as its msgId: the database and the chat
            // list keep one message per msgId.
            long startId = sequenceGenerator.getSequence();
            long timestamp = System.currentTimeMillis();
            me.torrenor.mobilecg.database.entity.DuduMessage message = new me.torrenor.mobilecg.database.entity.DuduMessage()
                    .setMsgUUID(Utils.getUUID())
                    .setSendTime(timestamp)
                    .setMsgType("picurl")
                    .setSender(config.getUid())
                    .setAvatarUrl(config.getAvatarUrl())
                    .setNickname(config.getNickname())
                    .setConversationId(to)
                    .setMsgRaw(JsonProxy.toJson(new me.torrenor.mobilecg.model.ImageMsgBody(imagePath, "")))
                    .setMsgId(startId)
                    .setConversationType(isGroup ?
                            me.torrenor.mobilecg.database.entity.ConversationType.GROUP :
                            me.torrenor.mobilecg.database.entity.ConversationType.USER)
                    .setMsgStatus(-1)
                    .setNickname(config.getNickname())
                    .setAvatarUrl(config.getAvatarUrl());

            dbHandler.addDuduMessage(message, setting);
            view.sendMessageResponse(message);
            fileSendManager.addMessage(message);
            Utils.debug("debug:sendImageMessage " + startId);
        }
    }

    /**
     * Null entries in contacts are skipped. Each remaining contact gets every path as a separate
     * message, with isGroup applied to all of them alike.
     */
    private void doBatchSendImageMessage(String[] path, me.torrenor.mobilecg.database.entity.DuduContact[] contacts, boolean isGroup) {
        for (me.torrenor.mobilecg.database.entity.DuduContact to : contacts) {
            if (to != null) {
                Utils.debug("debug:batchSendImageMessage to = " + to + ",path=" + path.length);
                doSendImageMessage(path, to.getDuduUid(), isGroup, to.getSetting());
            }
        }
    }

    @Override
    public void batchSendImageMessage(final String[] path, final me.torrenor.mobilecg.database.entity.DuduContact[] contacts, final boolean isGroup) {
        BackgroundExecutor.execute(() -> batchSendImageMessage_(path, contacts, isGroup), BackgroundExecutor.ThreadType.IO);

    }

    void batchSendImageMessage_(String[] path, me.torrenor.mobilecg.database.entity.DuduContact[] contacts, boolean isGroup) {
        doBatchSendImageMessage(path, contacts, isGroup);
    }

    @Override
    public void sendAudioMessage(final String path, final String from, final boolean isGroup, final int setting, final int audioDuration) {
        BackgroundExecutor.execute(() -> sendAudioMessage_(path, from, isGroup, setting, audioDuration), BackgroundExecutor.ThreadType.IO);

    }

    /**
     * The conversation id comes from the parameter named from. The audio data is attached as a
     * message object rather than as raw JSON, and the duration and source path go into the extra.
     */
    void sendAudioMessage_(String path, String from, boolean isGroup, int setting, int audioDuration) {
        long timestamp = System.currentTimeMillis();
        long temp_id = sequenceGenerator.getSequence();
        me.torrenor.mobilecg.model.AudioMessageData audioMessageData = new me.torrenor.mobilecg.model.AudioMessageData(path);
        me.torrenor.mobilecg.database.entity.DuduMessage message = new me.torrenor.mobilecg.database.entity.DuduMessage()
                .setMsgUUID(Utils.getUUID())
                .setSendTime(timestamp)
                .setMsgType("audio_sm")
                .setSender(config.getUid())
                .setAvatarUrl(config.getAvatarUrl())
                .setNickname(config.getNickname())
                .setConversationId(from)
                .setMessageObject(audioMessageData)
                .setMsgId(temp_id)
                .setConversationType(isGroup ?
                        me.torrenor.mobilecg.database.entity.ConversationType.GROUP :
                        me.torrenor.mobilecg.database.entity.ConversationType.USER)
                .setMsgStatus(-1)
                .setNickname(config.getNickname())
                .setAvatarUrl(config.getAvatarUrl());

        // The extra is read, filled in and set back before addDuduMessage, so the stored row
        // already carries the duration and source file that fileSendManager will read.
        me.torrenor.mobilecg.model.DuduMessageExtra extra = message.getExtra();
        extra.setTimeInternal(audioDuration);
        extra.setSrcFile(path);
        message.setExtra(extra);

        dbHandler.addDuduMessage(message, setting);
        view.sendMessageResponse(message);
        fileSendManager.addMessage(message);
    }


    /**
     * Swaps the text after the last dot for "aac": "/a/b/clip.mp4" gives "/a/b/clip.aac". The path
     * must contain a dot, because lastIndexOf returns -1 otherwise and substring then throws.
     */
    private String getVideosAudioPath(String videoPath) {
        int index = videoPath.lastIndexOf('.');
        return videoPath.substring(0, index) + ".aac";
    }

    @Override
    public void sendGifMessage(final me.torrenor.mobilecg.sdk.EmoticonHandler.GifEmotionData gifEmotionData, final String conversationId, final boolean isGroup, final int setting) {
        BackgroundExecutor.execute(() -> sendGifMessage_(gifEmotionData, conversationId, isGroup, setting), BackgroundExecutor.ThreadType.IO);

    }

    /**
     * A GIF message has no file to upload. Its body is JSON of the emoticon's name and URL, so it
     * goes straight to messageSendActions instead of fileSendManager.
     */
    void sendGifMessage_(me.torrenor.mobilecg.sdk.EmoticonHandler.GifEmotionData gifEmotionData, String conversationId, boolean isGroup, int setting) {
        long timestamp = System.currentTimeMillis();
        long temp_id = sequenceGenerator.getSequence();
        me.torrenor.mobilecg.model.GifMsgBody gifMsgBody = new me.torrenor.mobilecg.model.GifMsgBody(gifEmotionData.getName(), gifEmotionData.getUrl());
        me.torrenor.mobilecg.database.entity.DuduMessage message = new me.torrenor.mobilecg.database.entity.DuduMessage()
                .setMsgUUID(Utils.getUUID())
                .setSendTime(timestamp)
                .setMsgType("gif")
                .setSender(config.getUid())
                .setAvatarUrl(config.getAvatarUrl())
                .setNickname(config.getNickname())
                .setConversationId(conversationId)
                .setMsgRaw(JsonProxy.toJson(gifMsgBody))
                .setMsgId(temp_id)
                .setConversationType(isGroup ?
                        me.torrenor.mobilecg.database.entity.ConversationType.GROUP :
                        me.torrenor.mobilecg.database.entity.ConversationType.USER)
                .setMsgStatus(-1)
                .setNickname(config.getNickname())
                .setAvatarUrl(config.getAvatarUrl());

        dbHandler.addDuduMessage(message, setting);

        view.sendMessageResponse(message);

        messageSendActions.sendMessage(message);
    }


    @Override
    public void sendJumpVideoMessage(final String videoPath, final String imagePath, final long duration, final String from, final boolean isGroup, final int setting, final boolean isBurned, final int videoType, final boolean frontCamera) {
        BackgroundExecutor.execute(() -> sendJumpVideoMessage_(videoPath, imagePath, duration, from, isGroup, setting, isBurned, videoType, frontCamera), BackgroundExecutor.ThreadType.IO);

    }

    /**
     * The message is built outside the try, so a failure while building reaches the executor.
     * Failures while storing, showing or queueing are printed and then dropped, which leaves any
     * later steps undone.
     */
    void sendJumpVideoMessage_(String videoPath, String imagePath, long duration, String from, boolean isGroup, int setting, boolean isBurned, int videoType, boolean frontCamera) {
        me.torrenor.mobilecg.database.entity.DuduMessage message = buildJumpVideoMessage(videoPath, imagePath, duration, from, isGroup, setting, isBurned, videoType, frontCamera);
        try {
            dbHandler.addDuduMessage(message, setting);
            view.sendMessageResponse(message);
            fileSendManager.addMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendJumpVideoFile(final me.torrenor.mobilecg.database.entity.DuduMessage message, final int setting, final boolean isBurned) {
        BackgroundExecutor.execute(() -> sendJumpVideoFile_(message, setting, isBurned), BackgroundExecutor.ThreadType.IO);

    }

    /**
     * Stores a video message that is already built and queues it for upload without notifying the
     * view.
     */
    void sendJumpVideoFile_(me.torrenor.mobilecg.database.entity.DuduMessage message, int setting, boolean isBurned) {
        Utils.debug("UploadVideo: sendJumpVideoFile");
        dbHandler.addDuduMessage(message, setting);
        fileSendManager.addMessage(message);
    }

    /**
     * Builds a video message without storing or sending it. The raw body is the VideoMessageData
     * JSON with the snapshot path, the video path and an extra whose audio URL is the sibling .aac
     * path. The same JSON string is also copied into the message extra as its source file.
     */
    @Override
    public me.torrenor.mobilecg.database.entity.DuduMessage buildJumpVideoMessage(final String videoPath, final String imagePath, final long duration, final String from, final boolean isGroup, final int setting, final boolean isBurned, final int videoType, final boolean frontCamera) {
        long timestamp = System.currentTimeMillis();
        long temp_id = sequenceGenerator.getSequence();
        String creatorUid = config.getUid();
        me.torrenor.mobilecg.model.VideoMessageExtra videoExtra = new me.torrenor.mobilecg.model.VideoMessageExtra(videoType, 0, 0, 0, duration, null, 0.0f, isBurned, 0, creatorUid, frontCamera);
        videoExtra.setAudioUrl(getVideosAudioPath(videoPath));
        // These local paths are what processUnsendDuduMessages_ later tests for an http prefix to
        // decide between uploading and sending directly.
        String msgRaw = new me.torrenor.mobilecg.model.VideoMessageData(imagePath, videoPath, videoExtra).toJsonString();
        me.torrenor.mobilecg.database.entity.DuduMessage message = new me.torrenor.mobilecg.database.entity.DuduMessage()
                .setMsgUUID(Utils.getUUID())
                .setSendTime(timestamp)
                .setMsgType("video_sm")
                .setSender(config.getUid())
                .setConversationId(from)
                .setMsgRaw(msgRaw)
                .setMsgId(temp_id)
                .setConversationType(isGroup ?
                        me.torrenor.mobilecg.database.entity.ConversationType.GROUP :
                        me.torrenor.mobilecg.database.entity.ConversationType.USER)
                .setMsgStatus(-1)
                .setNickname(config.getNickname())
                .setAvatarUrl(config.getAvatarUrl());

        me.torrenor.mobilecg.model.DuduMessageExtra extra = message.getExtra();
        extra.setSrcFile(msgRaw);
        message.setExtra(extra);

        return message;
    }

    @Override
    public void setMessageExtra(final me.torrenor.mobilecg.database.entity.DuduMessage message, final int setting) {
        BackgroundExecutor.execute(() -> setMessageExtra_(message, setting), BackgroundExecutor.ThreadType.IO);

    }

    /**
     * Fills in the sender's display name and avatar, then stores the message again and hands it
     * back to the view. The values come from config when the sender is the user, and from the
     * stored contacts otherwise.
     */
    void setMessageExtra_(me.torrenor.mobilecg.database.entity.DuduMessage message, int setting) {
        Utils.debug("debug:setMessageExtra");
        String nickname;
        String avatar;
        String sender = message.getSender();
        if(sender.equals(config.getUid())) {//自己
            nickname = config.getNickname();
            avatar = config.getAvatarUrl();
        } else {
            nickname = dbHandler.getNicknameInContact(sender);
            avatar = dbHandler.getAvatarInContact(sender);
        }
        message.setAvatarUrl(avatar);
        message.setNickname(nickname);
        dbHandler.addDuduMessage(message, setting);
        view.setMessageExtraResp(message);
    }

    /**
     * Looks the contact up by the given id and returns null, without sending anything, when no
     * contact is found.
     */
    @Override
    public me.torrenor.mobilecg.database.entity.DuduMessage sendMessage(String messageContent, String uuid, String type) {
        me.torrenor.mobilecg.database.entity.DuduContact contact = userHandler.getUserInfo(uuid);
        if (contact != null) {
            return sendMessage(messageContent, contact, type);
        }
        return null;
    }

    /**
     * Runs on the caller's thread. The message is always sent, but it is stored only when a
     * session id is present, so without a session the returned message never reaches the database.
     */
    @Override
    public me.torrenor.mobilecg.database.entity.DuduMessage sendMessage(String messageContent, me.torrenor.mobilecg.database.entity.DuduContact contact, String type) {
        long pid = sequenceGenerator.getSequence();
        me.torrenor.mobilecg.database.entity.DuduMessage data = new me.torrenor.mobilecg.database.entity.DuduMessage()
                .setMsgUUID(Utils.getUUID())
                .setSendTime(System.currentTimeMillis())
                .setMsgType("text")
                .setSender(config.getUid())
                .setConversationId(contact.getDuduUid())
                .setMessageObject(new me.torrenor.mobilecg.model.TextMessageData(messageContent))
                .setMsgId(pid)
                .setConversationType(me.torrenor.mobilecg.database.entity.ConversationType.USER)
                .setMsgStatus(-1)
                .setNickname(config.getNickname())
                .setAvatarUrl(config.getAvatarUrl());

        String session = config.getSessionId();
        if (Utils.isNotNull(session))
            dbHandler.addDuduMessage(data, contact.getSetting());

        messageSendActions.sendMessage(data);
        refreshChatList(data, contact);
        return data;
    }

    /**
     * Fires a new-message event only when the user is currently chatting with this contact;
     * otherwise the chat list is left alone.
     */
    private void refreshChatList(me.torrenor.mobilecg.database.entity.DuduMessage data, me.torrenor.mobilecg.database.entity.DuduContact contact) {
        if (app.isChating(contact.getDuduUid())) {
            eventSender.newMessages(new me.torrenor.mobilecg.database.entity.DuduMessage[]{data}, true);
        }
    }

    @Override
    public void compressImagesAndSend(final String[] paths, final me.torrenor.mobilecg.database.entity.DuduContact[] contacts, final me.torrenor.mobilecg.database.entity.DuduGroup[] groups) {
        // This one runs on the CALCULATION executor rather than IO, since compression is the bulk
        // of the work.
        BackgroundExecutor.execute(() -> compressImagesAndSend_(paths, contacts, groups), BackgroundExecutor.ThreadType.CALCULATION);

    }

    /**
     * A null or empty path list returns before the view is told anything, while any non-empty list
     * ends with compressImagesResp even if every image failed.
     */
    void compressImagesAndSend_(String[] paths, me.torrenor.mobilecg.database.entity.DuduContact[] contacts, me.torrenor.mobilecg.database.entity.DuduGroup[] groups) {
        if (paths == null || paths.length == 0) {
            return;
        }

        // Each image is compressed once and then sent to every contact as a private message and to
        // every group. A failure on one path is logged and the loop moves on to the next path.
        for (String path : paths) {
            try {
                Utils.debugFormat("SendImage %s", path);
                String compressedPath = imageUtils.compress(path, 70);
                // A compressed path that Utils.isNull rejects is skipped silently, so that image
                // goes to no one.
                if (!Utils.isNull(compressedPath)) {
                    if (contacts != null) {
                        doBatchSendImageMessage(new String[]{compressedPath}, contacts, false);
                    }
                    if (groups != null) {
                        for (me.torrenor.mobilecg.database.entity.DuduGroup group : groups) {
                            doSendImageMessage(new String[]{compressedPath}, group.getGroupId(), true, group.getSetting());
                        }
                    }
                }
            } catch (Exception e) {
                Utils.debug("compressImagesAndSend exception: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Only the private contacts are checked; an open group chat never sets hasChatting. The
        // check is also skipped entirely when no chat is open or contacts is null.
        boolean hasChatting = false;
        if (app.isChating() && contacts != null) {
            for (me.torrenor.mobilecg.database.entity.DuduContact contact : contacts) {
                if (app.isChating(contact.getDuduUid())) {
                    hasChatting = true;
                    break;
                }
            }
        }

        view.compressImagesResp(hasChatting);
    }

    @Override
    public void processUnsendDuduMessages() {
        BackgroundExecutor.execute(() -> processUnsendDuduMessages_(), BackgroundExecutor.ThreadType.IO);

    }

    /**
     * For each stored message that has not been sent, either marks it failed once it has waited
     * too long, or sends it again by the route its type needs. Types other than text, picurl,
     * audio_sm and video_sm are left untouched until they age out.
     */
    void processUnsendDuduMessages_() {
        List<me.torrenor.mobilecg.database.entity.DuduMessage> list = dbHandler.getUnsendDuduMessages();
        if (list != null && list.size() > 0) {
            for (me.torrenor.mobilecg.database.entity.DuduMessage data : list) {
                // messages pending for two minutes or more are marked as failed
                if (System.currentTimeMillis() - data.getSendTime() >= 120000L) {
                    data.setMsgStatus(4);
                    dbHandler.updateDuduMessage(data);
                } else {
                    // A text message has no file, so it is re-sent directly.
                    if(data.getMsgType().equals("text")) {
                        messageSendActions.sendMessage(data);
                    } else if(data.getMsgType().equals("picurl")
                            || data.getMsgType().equals("audio_sm")) {
                        // A picture or audio message without a raw body is skipped; it is neither
                        // re-sent nor marked failed on this pass.
                        if (data.getMsgRaw() == null) {
                            continue;
                        }
                        boolean needUpload = true;
                        // A picture counts as already uploaded when its parsed body reports a
                        // network URL, and an audio message counts as uploaded when its raw body
                        // starts with "http". Only messages still holding local data go back to
                        // fileSendManager.
                        if (TextUtils.equals(data.getMsgType(), "picurl")) {
                            me.torrenor.mobilecg.model.ImageMsgBody imageMsgBody = JsonProxy.fromJson(data.getMsgRaw(), me.torrenor.mobilecg.model.ImageMsgBody.class);
                            if (imageMsgBody != null && imageMsgBody.checkIfNetUrl()) {
                                needUpload = false;
                            }
                        } else {
                            if (data.getMsgRaw().startsWith("http")) {
                                needUpload = false;
                            }
                        }
                        if (needUpload) {
                            fileSendManager.addMessage(data);
                        } else {
                            messageSendActions.sendMessage(data);
                        }
                    } else if(data.getMsgType().equals("video_sm")) {
                        // A video counts as uploaded only when both the snapshot URL and the video
                        // URL start with "http"; if either is missing or local, it is uploaded
                        // again. A body that cannot be parsed leaves the message untouched.
                        me.torrenor.mobilecg.model.VideoMessageData videoData = JsonProxy.fromJson(data.getMsgRaw(), me.torrenor.mobilecg.model.VideoMessageData.class);
                        if (videoData != null) {
                            String snapUrl = videoData.getSnapUrl();
                            String videoUrl = videoData.getVideoUrl();
                            if (snapUrl != null && snapUrl.startsWith("http") &&
                                    videoUrl != null && videoUrl.startsWith("http")) {
                                messageSendActions.sendMessage(data);
                            } else {
                                fileSendManager.addMessage(data);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends through the per-user forward channel on the caller's thread.
     */
    @Override
    public void sendStatusCommand(String uid, int type, int value, String roomId) {
        Utils.debugFormat("sendStatusCommand uid : %s, type : %d, value : %d", uid, type, value);
        doSendStatusCommand(uid, type, value, roomId, true);
    }

    /**
     * Sends the same payload through the in-call channel instead, also on the caller's thread.
     */
    @Override
    public void sendStatusCommandInCall(String uid, int type, int value, String roomId) {
        Utils.debugFormat("sendStatusCommandInCall uid : %s, type : %d, value : %d", uid, type, value);
        doSendStatusCommand(uid, type, value, roomId, false);
    }

    /**
     * Builds a JSON object with type and value, plus roomId trimmed to its last 8 characters when
     * it is longer than 8: "room-1234567890" is sent as "34567890". A roomId of 8 characters or
     * fewer, or null, is left out. Each send gets a new UUID. If the JSON cannot be built, nothing
     * is sent.
     */
    private void doSendStatusCommand(String uid, int type, int value, String roomId, boolean isReliable) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", type);
            obj.put("value", value);
            if (roomId != null && roomId.length() > 8) {
                obj.put("roomId", roomId.substring(roomId.length() - 8));
            }

            if (isReliable) {
                imService.sendForwardDataToUser(uid, obj.toString().getBytes(), Utils.getUUID(), false);
            } else {
                imService.sendForwardDataInCall(uid, obj.toString().getBytes(), Utils.getUUID(), false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendStatusCommandStr(final String uid, final String content) {
        BackgroundExecutor.execute(() -> sendStatusCommandStr_(uid, content), BackgroundExecutor.ThreadType.IO);

    }

    /**
     * The string is turned into bytes with the platform's default charset before being forwarded.
     */
    void sendStatusCommandStr_(String uid, String content) {
        Utils.debugFormat("CallService sendStatusCommandStr_ uid: %s content: %s", uid, content);
        sendStatusCommandByteArray(uid, content.getBytes());
    }

    /**
     * Runs on the caller's thread and forwards the bytes unchanged with a fresh UUID.
     */
    @Override
    public void sendStatusCommandByteArray(final String uid, final byte[] datas) {
        imService.sendForwardDataToUser(uid, datas, Utils.getUUID(), false);
    }

    @Override
    public void sendGroupStatusCommand(final String uid, final int type, final int value, final String roomId) {
        BackgroundExecutor.execute(() -> sendGroupStatusCommand_(uid, type, value, roomId), BackgroundExecutor.ThreadType.IO);

    }

    /**
     * The payload matches doSendStatusCommand's per-user form, including the 8-character roomId
     * rule, but it is built on an IO thread and always goes through the per-user forward channel.
     */
    void sendGroupStatusCommand_(String uid, int type, int value, String roomId) {
        Utils.debug("sendStatusCommand uid : " + uid + ", type : " + type + ", value : " + value);
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", type);
            obj.put("value", value);
            if (roomId != null && roomId.length() > 8) {
                obj.put("roomId", roomId.substring(roomId.length() - 8));
            }

            imService.sendForwardDataToUser(uid, obj.toString().getBytes(), Utils.getUUID(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void sendCommandStrInCall(final String uid, final String content) {
        BackgroundExecutor.execute(() -> sendCommandStrInCall_(uid, content), BackgroundExecutor.ThreadType.IO);
    }

    /**
     * Uses the in-call channel with the default-charset bytes of content and a fresh UUID.
     */
    void sendCommandStrInCall_(String uid, String content) {
        imService.sendForwardDataInCall(uid, content.getBytes(), Utils.getUUID(), false);
    }

    @Override
    public void saveMessageSeq(final me.torrenor.mobilecg.database.entity.DuduMessage message, final long seq) {
        BackgroundExecutor.execute(() -> saveMessageSeq_(message, seq), BackgroundExecutor.ThreadType.IO);

    }

    /**
     * A null message is ignored. The stored row is re-read by msgId and that copy is updated, so
     * the object passed in keeps its old orderSeq. If no row matches, nothing happens.
     */
    void saveMessageSeq_(me.torrenor.mobilecg.database.entity.DuduMessage message, long seq) {
        if (message != null) {
            me.torrenor.mobilecg.database.entity.DuduMessage duduMessageByMsgId = dbHandler.getDuduMessageByMsgId(message.getMsgId());
            if (duduMessageByMsgId != null) {
                Utils.debug("saveMessageSeq:" + duduMessageByMsgId.getOrderSeq() + "->" + seq);
                duduMessageByMsgId.setOrderSeq(seq);
                dbHandler.updateDuduMessage(duduMessageByMsgId);
            }
        }
    }

    @Override
    public String compressImage(String path) {
        String compressedPath = imageUtils.compress(path, 70);
        Utils.debugFormat("MD5 compressImage %s", imageUtils.getImageMD5(compressedPath));

        return compressedPath;
    }

    /**
     * Reports results only through listener, which may be null. An empty path fails at once.
     * Unless isForceUpload is set, a URL cached under this path's key is returned with a null
     * thumbnail and no upload takes place. A forced upload skips that lookup but still refreshes
     * the cache on success.
     */
    @Override
    public void uploadOriginImage(final String path, boolean isForceUpload, final me.torrenor.mobilecg.sdk.FileUploadHandler.UploadResultListener listener) {
        if (TextUtils.isEmpty(path)) {
            if (listener != null) {
                listener.onUploadFail();
            }
            return;
        }
        try {
            final String key = String.format("UPLOADED:%s", Utils.getMD5(path));
            if (!isForceUpload) {
                String uploadedPath = dbHandler.getNosqlValue(key);
                if (uploadedPath != null) {
                    if (listener != null) {
                        listener.onUploadSuccess(uploadedPath, null);
                    }
                    return;
                }
            }

            me.torrenor.mobilecg.sdk.FileUploadHandler fileUploadHandler = me.torrenor.mobilecg.sdk.CGSDKClientImpl.getInternalInstance().getFileUploadHandler();
            // When the SDK has no upload handler, the method returns without calling the listener
            // at all.
            if (fileUploadHandler != null) {
                fileUploadHandler.uploadFile(path, true, new me.torrenor.mobilecg.sdk.FileUploadHandler.UploadResultListener() {
                    @Override
                    public void onUploadSuccess(String origFileUrl, String thumbFileUrl) {
                        if (!TextUtils.isEmpty(origFileUrl)) {
                            // Only a non-empty URL is cached; the third argument is passed through
                            // unchanged to the nosql store.
                            dbHandler.writeNosqlValue(key, origFileUrl, 889032704L);
                        }
                        if (listener != null) {
                            listener.onUploadSuccess(origFileUrl, thumbFileUrl);
                        }
                    }

                    @Override
                    public void onUploadFail() {
                        if (listener != null) {
                            listener.onUploadFail();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Utils.debug("compressImageAndSendGroup exception: " + e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                listener.onUploadFail();
            }
        }

    }

    private void sendGenericMessageByte(MessageHead head, byte[] body) {
        imService.sendGenericMessage(head, body);
    }

    /**
     * A null message is sent as an empty body, and any other message as the bytes of its JSON
     * form.
     */
    @Override
    public void sendGenericMessage(MessageHead head, me.torrenor.mobilecg.database.entity.GenericMessage message) {
        if (message != null) {
            String msg = message.toJson();
            sendGenericMessageByte(head, msg.getBytes());
        } else {
            sendGenericMessageByte(head, new byte[0]);
        }
    }

    /**
     * Works like sendMessage with a contact, but it takes the target id and setting directly, lets
     * isGroup choose the conversation type, and fires no chat-list event. The message is still
     * stored only when a session id exists.
     */
    @Override
    public void sendTextMessage(String text, String targetV5Id, boolean isGroup, int setting) {
        long pid = sequenceGenerator.getSequence();
        me.torrenor.mobilecg.database.entity.DuduMessage data = new me.torrenor.mobilecg.database.entity.DuduMessage()
                .setMsgUUID(Utils.getUUID())
                .setSendTime(System.currentTimeMillis())
                .setMsgType("text")
                .setSender(config.getUid())
                .setConversationId(targetV5Id)
                .setMessageObject(new me.torrenor.mobilecg.model.TextMessageData(text))
                .setMsgId(pid)
                .setConversationType(isGroup ? me.torrenor.mobilecg.database.entity.ConversationType.GROUP
                        : me.torrenor.mobilecg.database.entity.ConversationType.USER)
                .setMsgStatus(-1)
                .setNickname(config.getNickname())
                .setAvatarUrl(config.getAvatarUrl());

        String session = config.getSessionId();
        if (Utils.isNotNull(session))
            dbHandler.addDuduMessage(data, setting);

        messageSendActions.sendMessage(data);
    }
}
