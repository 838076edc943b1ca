/*
 * A singleton facade for live video streaming and its chat room. The chat room id is reused from
 * config, or created on the server and saved. A live video is created on the server, stored in the
 * shared LiveState singleton, and its push and UDP details are turned into a JSON parameter for
 * the call service. Joining, leaving and chat traffic are message heads with fixed service paths.
 * Requests to join the anchor on the line (line micro) and their replies are typed GenericMessages
 * whose data is JSON. Every message goes through sendGenericMessage, which gives it an id, caches
 * it in LiveState and hands it to the message actions. Several methods read the room id and live
 * video info that LiveState holds, so those must be set before those methods run.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solrofen.im.generic.MessageHead;

import java.util.List;

import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.ILiveVideoActions;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.call.LinePlayer;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.database.entity.JoinGenericMessage;
import me.torrenor.mobilecg.database.entity.LineHangupGenericMessage;
import me.torrenor.mobilecg.database.entity.LineResponseGenericMessage;
import me.torrenor.mobilecg.database.entity.RequestGuestGenericMessage;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.protocol.AudienceInfo;
import me.torrenor.mobilecg.net.protocol.ChatRoomInfo;
import me.torrenor.mobilecg.net.protocol.CreateChatRoomResult;
import me.torrenor.mobilecg.net.protocol.LiveCallInfo;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;
import me.torrenor.mobilecg.net.protocol.LiveVideoItemSimpleInfo;
import me.torrenor.mobilecg.net.protocol.LiveVideoListResult;
import me.torrenor.mobilecg.net.protocol.RtmpServerResult;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.JsonHandler;
import me.torrenor.mobilecg.util.LivaCallInfoBuilder;
import me.torrenor.mobilecg.util.MessageHeadBuilder;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.voip.VoipAndroid;

/**
 * One instance per process. Its collaborators are fetched once in init and never replaced.
 */
public class LiveVideoActions implements ILiveVideoActions {

    /**
     * Holds the application context, so the singleton keeps no reference to the Activity or
     * Service that first asked for it.
     */
    Context context;

    INetHandler netHandler;

    IDuduMessageActions duduMessageActions;

    IConfig config;

    ICallService callService;
    IVoipAndroidManager voipAndroidManager;

    IUserHandler userHandler;

    /**
     * Counts the delays handed out since the last initJoinChatRoomByFib. When it is zero, the next
     * delay restarts the sequence at 0 ms.
     */
    private int fibTimes = 0;

    /**
     * fibTimeOne and fibTimeTwo are the last two terms of the delay sequence, in milliseconds.
     */
    private long fibTimeOne;

    private long fibTimeTwo;

    private static LiveVideoActions instance;

    private LiveVideoActions(Context context){
        this.context = context.getApplicationContext();
        init();
    }

    /**
     * Synchronized, so concurrent first calls create only one instance. Once the instance exists,
     * the context argument is ignored.
     */
    public synchronized static LiveVideoActions getInstance(Context context){
        if(instance == null){
            instance = newInstance(context);
        }
        return instance;
    }

    /**
     * Runs from the constructor, so every collaborator is set before getInstance returns.
     */
    private void init(){
        netHandler = NetHandler.getInstance_(context);
        config = ConfigHandler.getInstance_(context);
        callService = CallService.getInstance();
        duduMessageActions = DuduMessageActions.getInstance_(context);
        voipAndroidManager = VoipAndroidManager.getInstance_(context);
        userHandler = UserHandler.getInstance_(context);
    }

    private static LiveVideoActions newInstance(Context context){
        return new LiveVideoActions(context);
    }

    @Override
    public String createChatRoom() {
        String chatRoomId = config.getChatRoom();
        if(TextUtils.isEmpty(chatRoomId)){
            CreateChatRoomResult createResult = netHandler.createChatRoom();
            chatRoomId = createResult.getId();
            if(!TextUtils.isEmpty(chatRoomId)){
                //保存房间号
                config.setChatRoom(chatRoomId);
            }else {
                chatRoomId = null;
            }
        }
        return chatRoomId;
    }

    @Override
    public LiveVideoInfo createLiveVideo(String chatRoomId, boolean horizontal) {
        return netHandler.createLiveVideo(chatRoomId, horizontal);
    }

    @Override
    public boolean openLiveVideo(int role, String chatRoomId, boolean horizontal) {

        try {
            LiveVideoInfo announcerLiveVideoInfo = createLiveVideo(chatRoomId, horizontal);

            if (announcerLiveVideoInfo != null && announcerLiveVideoInfo.getResultCode() == 2000) {
                LiveState liveState = LiveState.getInstance();

                // Stored before the call starts, so later calls such as sendExitLineMsg can read
                // the csrc from LiveState.
                liveState.setLiveVideoInfo(announcerLiveVideoInfo);

                String liveCallInfoParam = getLiveCallParam(announcerLiveVideoInfo);

                // The room id comes from LiveState, not from the chatRoomId argument. With client
                // push, the flag is 1 and the role is 0. Without it, the flag is 0 and the role is
                // the one LiveState holds.
                return callService.startLiveCall(LiveState.getInstance().getChatRoomId(), announcerLiveVideoInfo.getCsrc(),
                        (announcerLiveVideoInfo.isClientPush() ? 1 : 0),
                        (announcerLiveVideoInfo.isClientPush() ? 0 : liveState.getRole()), liveCallInfoParam, null);
            } else {
                Utils.debugFormat("CallService openLiveVideo create live video room info is null.");
            }
        } catch (Throwable throwable) {
            Utils.debug("CallService openLiveVideo failed");
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * Used by a guest joining the anchor's line. It shrinks the local video window before the call
     * starts, then always passes push flag 0 with the caller's role. A null info returns false and
     * leaves the video untouched.
     */
    public boolean openLineMicro(LiveVideoInfo liveVideoInfo, String chatRoomId, int role) {

        if (liveVideoInfo != null) {

            String liveCallInfoParam = getLiveCallParam(liveVideoInfo);

            voipAndroidManager.setLocalVideo(VoipAndroid.WindowSizeLevel.SMALL, 1365);

            return callService.startLiveCall(chatRoomId, liveVideoInfo.getCsrc(), 0, role, liveCallInfoParam, null);
        } else {
            return false;
        }
    }

    /**
     * Copies the RTMP push server, ssrc, live id and UDP server into a LiveCallInfo. The JSON of
     * that object is the parameter string passed to startLiveCall.
     */
    private String getLiveCallParam(LiveVideoInfo liveVideoInfo) {
        LiveCallInfo liveCallInfo = LivaCallInfoBuilder.getInstance().setPushInfo(liveVideoInfo.getRtmpServer()).setSsrc(liveVideoInfo.getSsrc())
                .setRoomId(liveVideoInfo.getLiveId()).setUdpServerInfo(liveVideoInfo.getUdpServer()).build();

        return JsonHandler.getInstance().toJson(liveCallInfo);
    }

    @Override
    public List<LiveVideoItemSimpleInfo> getLiveVideoList(int size) {
        // Only negative sizes are rejected. Zero is sent to the server as "0".
        if(size < 0){
            throw new IllegalArgumentException("the parameter count must be larger than 0");
        }
        LiveVideoListResult liveVideoListResult = netHandler.getLiveVideoList(String.valueOf(size));
        // A null server result gives null, not an empty list, so callers must check for null.
        return liveVideoListResult != null ? liveVideoListResult.getLiveVideoList() : null;
    }

    @Override
    public ChatRoomInfo getChatRoomInfo(String chatroomId) {
        return netHandler.getChatRoomInfo(chatroomId);
    }

    @Override
    public AudienceInfo[] getChatRoomAudiences(String chatRoomId) {
        ChatRoomInfo chatRoomInfo = getChatRoomInfo(chatRoomId);
        // Null when the room info cannot be fetched.
        return chatRoomInfo != null ? chatRoomInfo.getMembers() : null;
    }

    @Override
    public void joinChatRoom(String chatroomId) {
        // Join and leave differ only in the service path. Both send an empty GenericMessage body,
        // which sendGenericMessage creates.
        MessageHead messageHead = MessageHeadBuilder.getInstance().setTo(chatroomId).setToRegion("0086")
                .setService("/v5/live/join").setFrom(config.getUid()).build();
        sendGenericMessage(messageHead, null);
    }

    @Override
    public void exitChatRoom(String chatroomId) {
        MessageHead messageHead = MessageHeadBuilder.getInstance().setTo(chatroomId).setToRegion("0086")
                .setService("/v5/live/leave").setFrom(config.getUid()).build();
        sendGenericMessage(messageHead, null);
    }

    @Override
    public boolean joinLiveRoom(String chatRoomId) {
        RtmpServerResult watchRtmpResult = netHandler.getRtmpServer(chatRoomId);

        // All three checks must pass before the watch server is stored. Otherwise LiveState is
        // left unchanged and false is returned.
        if (watchRtmpResult != null && watchRtmpResult.getResultCode() == 2000 && watchRtmpResult.getRtmpServer() != null) {
            Utils.debugFormat("CallService joinLiveRoom rtmpServer is %s", watchRtmpResult);
            LiveState.getInstance().setWatchRtmpServer(watchRtmpResult.getRtmpServer());
            return true;
        }
        return false;
    }

    @Override
    public void sendMessage(GenericMessage genericMessage, String liveId) {

        MessageHead messageHead = MessageHeadBuilder.getInstance()
                .setTo(liveId).setFrom(config.getUid())
                .setService("/v5/live/message").setToRegion("0086").build();

        sendGenericMessage(messageHead, genericMessage);
    }

    @Override
    public void liveHangup(String chatRoomId, byte[] playingBytes) {
        // First stops the local VoIP call, then hangs up the call service and leaves the chat for
        // the room id in LiveState. The server is told to stop the live for the chatRoomId
        // argument.
        LiveState liveState = LiveState.getInstance();

        voipAndroidManager.stopCall();

        String roomId = liveState.getChatRoomId();
        callService.liveVideoHangup(roomId, null);

        netHandler.stopLive(chatRoomId);

        exitChatRoom(roomId);
    }

    @Override
    public void requestLineMicro() {
        // The request names the current user, with their avatar and nickname, and goes to the room
        // held in LiveState.
        GenericMessage genericMessage = new GenericMessage();
        genericMessage.setType("request_line");

        RequestGuestGenericMessage requestGuestGenericMessage = new RequestGuestGenericMessage();
        requestGuestGenericMessage.setRequestId(config.getUid());
        requestGuestGenericMessage.setRequestAvatarUrl(config.getAvatarUrl());
        requestGuestGenericMessage.setRequestNickname(config.getNickname());
        genericMessage.setData(requestGuestGenericMessage.toJson());

        sendMessage(genericMessage, LiveState.getInstance().getChatRoomId());
    }

    @Override
    public boolean startLineMicro(String chatRoomId, String userId) {
        LiveVideoInfo liveVideoInfo = netHandler.startLineMecrio(chatRoomId, userId);


        int result;
        // A reply is sent on every path before returning. Success sends result 1 with the live
        // info. A null info sends 2, code 5104 sends 3, and any other code sends 4; all three
        // failures carry a null info.
        if(liveVideoInfo != null && liveVideoInfo.getResultCode() == 2000){
            result = 1;

            doSendResponseLineMessage(liveVideoInfo, userId, chatRoomId, result);

            //add wait line player
            LiveState.getInstance().addWaitingLinePlayer(new LinePlayer().setCsrc(liveVideoInfo.getCsrc()).setUserId(userId));
            return true;
        }else {
            if(liveVideoInfo == null){
                result = 2;
                doSendResponseLineMessage(null, userId, chatRoomId, result);
                return false;
            }
            if(liveVideoInfo.getResultCode() == 5104){
                result = 3;
                doSendResponseLineMessage(null, userId, chatRoomId, result);
            }else{
                Utils.debugFormat("CallService startLineMicro other exception error code : %d", liveVideoInfo.getResultCode());
                result = 4;
                doSendResponseLineMessage(null, userId, chatRoomId, result);
            }

            return false;
        }

    }

    @Override
    public void doSendResponseLineMessage(LiveVideoInfo liveVideoInfo, String userId, String chatRoomId, int result) {
        LineResponseGenericMessage lineResponseGenericMessage = new LineResponseGenericMessage();
        lineResponseGenericMessage.setUserId(userId);
        lineResponseGenericMessage.setResult(result);
        lineResponseGenericMessage.setLiveVideoInfo(liveVideoInfo);
        lineResponseGenericMessage.setAnchorId(config.getUid());

        GenericMessage genericMessage = new GenericMessage();
        genericMessage.setType("response_line");
        genericMessage.setData(lineResponseGenericMessage.toJson());

        sendMessage(genericMessage, chatRoomId);
    }

    @Override
    public void exitLineLiving() {

        // Ends only the local and call-service side; no message is sent. sendExitLineMsg tells the
        // room separately.
        voipAndroidManager.stopCall();
        callService.liveVideoHangup(LiveState.getInstance().getChatRoomId(), null);
    }

    @Override
    public void sendExitLineMsg() {
        //send line hanngup message
        GenericMessage genericMessage = new GenericMessage();
        genericMessage.setType("line_hangup");
        // Needs LiveState to hold a live video info. Its csrc is sent as the inner id, so the
        // anchor can match it in hangupOneLine.
        genericMessage.setData(new LineHangupGenericMessage().setUserId(config.getUid()).setInnerId(LiveState.getInstance().getLiveVideoInfo().getCsrc()).toJson());
        String chatRoomId = LiveState.getInstance().getChatRoomId();
        sendMessage(genericMessage, chatRoomId);
    }

    @Override
    public void hangupOneLine(String chatRoomId, String userId, int innerId) {

        //hangup one LinePlayer
        boolean result = netHandler.hangupOneLine(chatRoomId, userId);

        // A server failure is only logged. The local quit and the removal from LiveState still
        // run, so the local state drops the guest either way.
        if(!result){
            Utils.debugFormat("CallService hangupOnLine fail chatRoomId:%s,userId:%s,innerId:%d",chatRoomId, userId, innerId);
        }

        voipAndroidManager.performerQuitGroupCall(innerId);

        LiveState.getInstance().removeLinePlayer(userId);
    }

    @Override
    public void joinChatRoomByFib(String chatRoomId) {
        // Runs joinChatRoom later on a background network thread. Each call advances the shared
        // delay sequence, so repeated retries wait longer until initJoinChatRoomByFib resets it.
        long delay = getFibDelay();
        Utils.debugFormat("CallService joinChatRoomByFib time is %s delay is %s", fibTimes, delay);
        BackgroundExecutor.execute(() -> joinChatRoom(chatRoomId), "", getFibDelay(), "call", BackgroundExecutor.ThreadType.NETWORK);
    }

    @Override
    public void initJoinChatRoomByFib() {
        fibTimes = 0;
    }

    /**
     * The delays follow a Fibonacci sequence in milliseconds. Traced from a reset: the first call
     * gives 0 (terms 0, 1000), the second 1000 (1000, 1000), the third 2000 (1000, 2000), then
     * 3000, then 5000.
     */
    private long getFibDelay(){
        long delay;
        if(fibTimes == 0){
            fibTimeOne = 0;
            fibTimeTwo = 1000;
            delay = fibTimeOne;
        }else {
            long result = fibTimeOne + fibTimeTwo;
            fibTimeOne = fibTimeTwo;
            fibTimeTwo = result;
            delay = result;
        }
        fibTimes++;
        return delay;
    }


    @Override
    public void sendAfterJoinMessage() {

        // Carries the current user's id, nickname, avatar and live level, so others in the room
        // can show who joined.
        JoinGenericMessage joinGenericMessage = new JoinGenericMessage()
                .setJoinUserId(config.getUid())
                .setJoinUsername(config.getNickname())
                .setJoinUserAvatar(config.getAvatarUrl())
                .setLevel(config.getLiveLevel());


        GenericMessage genericMessage = new GenericMessage().setType("live_jion").setData(joinGenericMessage.toJson());

        sendMessage(genericMessage, LiveState.getInstance().getChatRoomId());
    }

    @Override
    public String getAuthorId(String chatRoomId) {
        // Returns null if either the room info or its live video info is missing.
        ChatRoomInfo chatRoomInfo = getChatRoomInfo(chatRoomId);
        if(chatRoomInfo != null){
            LiveVideoInfo liveVideoInfo = chatRoomInfo.getLiveVideoInfo();
            if(liveVideoInfo != null){
               return liveVideoInfo.getAuthorId();
            }
        }
        return null;
    }

    @Override
    public DuduContact getAuthorInfo(String chatRoomId) {
        String authorId = getAuthorId(chatRoomId);
        // Skips the user lookup when no author id is found.
        return authorId != null ? userHandler.getUserInfo(authorId) : null;
    }

    private void sendGenericMessage(@NonNull MessageHead messageHead, GenericMessage genericMessage) {
        // A null body is replaced, so the head always has a body to send with it.
        if(genericMessage == null){
            genericMessage = new GenericMessage();
        }

        String messageId = Utils.getUUID();

        // The head and body share one new UUID, so the cached copy can be matched to the sent
        // message.
        messageHead.setMessageID(messageId);
        genericMessage.setId(messageId);

        // Cached before sending, so the message is already in LiveState when the send happens.
        LiveState.getInstance().putMessageIntoCache(genericMessage);

        duduMessageActions.sendGenericMessage(messageHead, genericMessage);

        Utils.debugFormat("CallService sendGenericMessage message id : %s", messageId);

    }
}
