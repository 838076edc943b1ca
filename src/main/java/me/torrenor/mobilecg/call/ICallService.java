package me.torrenor.mobilecg.call;

import com.solrofen.im.NetworkType;
import com.solrofen.im.generic.MessageHead;

import java.util.Map;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.events.CallEventInfo;
import me.torrenor.mobilecg.handler.interfaces.VoipComplete;
import me.torrenor.mobilecg.model.CallInfo;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;
import me.torrenor.voip.VoipAndroid;

import org.json.JSONObject;

/**
 * Call control contract. The get...Handler methods return the state objects passed to setState,
 * and the implementation moves between them as the call progresses.
 */
public interface ICallService {
    /**
     * On receive out one Line player.
     *
     * @param userID the id
     * @param csrc   the csrc
     */
    public void getOutOneLinePlayer(String userID, int csrc);

    /**
     * Exit watch living room.
     */
    public void exitWatchLiving();

    public void onGenericMessage(MessageHead head, Map data);

    /**
     * Exit line micro room.
     */
    public void exitLineMicro();

    /**
     * Exit line living room.
     */
    public void exitLineLiving();

    public void setNeedAuditOnCreate(boolean isNeedAuditOnCreate);

    public boolean isNeedAuditOnCreate();

    /**
     * Gets call info peer.
     *
     * @return the call info peer
     */
    public CallInfo getCallInfoPeer();

    /**
     * Gets call info mine.
     *
     * @return the call info mine
     */
    public CallInfo getCallInfoMine();

    /**
     * Sets call info peer.
     *
     * @param info the info
     */
    public void setCallInfoPeer(CallInfo info);

    /**
     * On receive live ready.
     */
    public void onReceiveLiveReady();

    /**
     * Init calling call info.
     *
     * @param peerId the peer id
     */
    public void initCallingCallInfo(String peerId);

    /**
     * On receive hungup.
     */
    public void onReceiveHungup();

    /**
     * Live video exit.
     */
    public void liveVideoHangup(String userId, byte[] callInfo);

    /**
     * Join live video.
     *
     * @param userId the user id
     */
    public void joinLiveVideo(String userId);

    /**
     * Start live call.
     *
     * @param callId      the call id
     * @param userId      the user id
     * @param callType    the call type
     * @param callMode    the call mode
     * @param credential  the credential
     * @param callInforaw the callInforaw
     */
    public boolean startLiveCall(String callId, int callType,
                              int callMode, int userId, String credential,
                              byte[] callInforaw);

    /**
     * Start line video.
     *
     * @param videoInfo the video
     */
    public void startLineVideo(LiveVideoInfo videoInfo);

    /**
     * Start line micro.
     *
     * @param roomId  the room id
     * @param ownerId the owner id
     */
    public void startLineMicro(String roomId, String ownerId);

    /**
     * Request line micro.
     *
     * @param userID   the user id
     * @param csrc     the csrc
     * @param language the language
     * @param nick     the nick
     * @param head     the head
     */
    public void requestLineMicro(String userID, int csrc, int language, String nick, byte[] head);

    /**
     * Start live activity.
     *
     * @param info the info
     */
    public void startLiveActivity(CallInfo info);

    /**
     * Reject line micro request.
     */
    public void rejectLineMicroRequest();

    /**
     * Reset live video state.
     */
    public void resetLiveVideoState();

    /**
     * Do live video hangup.
     */
    public void doLiveVideoHangup();

    public void closeLiveView();

    public void startLiveCall();

    public void stopLivingCall();

    /**
     * Overloads stopCamera(), stopCamera(boolean) and this callback form coexist. Pick by whether
     * the caller must wait for completion.
     */
    public void stopCamera(VoipComplete callback);

    public boolean isJoinGroupVideo();

    public void setIsJoinGroupVideo(boolean isJoinGroupVideo);

    public boolean isVoipConfigChanged();

    public void setVoipConfigChanged(boolean isVoipConfigChanged);

    public void requestLineMicro();

    public void playConnectedAnimation();

    public String getCallingGroupId();

    public void setCallingGroupId(String groupId);

    public String getCallingGroupRegion();

    public void setCallingGroupRegion(String callingGroupRegion);

    public boolean isStartVideoGroup();

    public void setIsStartVideoGroup(boolean isStartVideo);

    public boolean isAcceptTogether();

    public void startLiveVideoCall();

    public void setAcceptTogether(boolean isAccpetTogether);

    public void switchSpeaker(boolean on);

    public boolean groupCall(String groupID, int callType, GroupVideoResult groupVideo);

    public void finishGroupCall();

    public abstract void onReceiveCommandByteArray(byte[] byteCommand);

    public void showLastVideo();

    public void onSendMessageResponse(GenericMessage msg);

    public void updateNetwork();

    public void sendCustomCommand(JSONObject jsonCommand);

    public void onReceiveCommand(int action, JSONObject param);

    public void setLaunchFromBackground(boolean launchFromBackground);

    public boolean isLaunchFromBackground();

    public void joinGroupVideo(String groupID, int role);

    public void exitGroupVideo(String groupID);

    GroupVideoResult getGroupVideoInfo();

    public void setGroupVideoInfo(GroupVideoResult groupVideoInfo);

    public void closeCamera(boolean sendCommand);

    public void exitFloatVideo();

    public void watchGroupVideo(String groupID, int role);

    public void call(String peerId, CallEventInfo event);

    public void onUserReject();

    public void setHasFirstFrame(boolean value);

    public void setIsSpeedLow(boolean value);

    public void onGameClosed(boolean isScreenShare);

    public void screenShareOnOff(boolean on);

    public boolean isIncoming();

    public void setIncoming(boolean isInComing);

    public void onJoinChatRoomResponse(GenericMessage msg);

    public void onLeaveChatRoomResponse(GenericMessage msg);

    public void onReceiveMessage(GenericMessage msg);

    public void onReceiveSystemMessage(GenericMessage msg);

    public void voiceMessagePlayOver();

    public void sendSystemMessage(int mybreak, int autoReply,
                                  String fromUser, String toUser, int msgCommand,
                                  String string, String toUserNick, String toUserIcon);

    public void onLiveSwitch();

    public void onLogout();

    public void cancelCall();

    public void rejectCall();

    public void closeFloatVideo();

    public boolean isVideoFloat();

    public void setContactInnerId(int contactInnerId);

    public int getContactInnerId();

    public void stopCamera();

    public void startCamera(Map<String, String> parms);

    public IVideoRender getPeerRender();

    public void setPeerRender(IVideoRender peerRender);

    public IVideoRender getMyRender();

    public void reRenderPeerVideo();

    public void setMyRender(IVideoRender myRender);

    public String getCallGroupRegion();

    public void stopCamera(boolean changeCamera);

    public void rotateCamera(boolean ensure);

    public void resumePreview();

    public void reset();

    public void closeCamera();

    /**
     * Accept call.
     */
    public void acceptCall();

    /**
     * Busy call.
     */
    public void busyCall();

    /**
     * Reset call info.
     */
    public void resetCallInfo();

    /**
     * Send command.
     *
     * @param callId   the call id
     * @param opCode   the op code
     */
    public void sendCommand(int callId, int opCode);

    public int getContactSetting();

    public DuduContact getLastCallContact();

    public void setLastCallContact(DuduContact lastCallContact);

    public CallEventInfo getLastCallEvent();

    /**
     * Switches the active state handler; the handlers from the getters below are the values
     * expected here.
     */
    public void setState(AbstractStateHandler state);

    public AbstractStateHandler getIdleStateHandler();

    /*
     * 自己主动发起打电话请求
     */
    public AbstractStateHandler getCallWaitAcceptHandler();

    /**
     * 等待接听状态
     */
    public AbstractStateHandler getIncomingWaitHandler();

    /*
     * 收到对方预连接指令后的等待状态
     */
    public AbstractStateHandler getIncomingWaitConnectHandler();

    /*
     * 打电话过程中，
     */
    public AbstractStateHandler getLivingState();

    /*
     * 呼叫中
     */
    public AbstractStateHandler getCreateLiveHandler();

    public AbstractStateHandler getGroupLivingHandler();

    public AbstractStateHandler getJoinLivingHandler();

    public AbstractStateHandler getWatchLivingHandler();

    /*
     *打完电话后等待关闭状态
     */
    public AbstractStateHandler getWaitingCloseHandler();

    public AbstractStateHandler getNotificationIncomingHandler();

    public AbstractStateHandler getGroupCreateHandler();

    public AbstractStateHandler getGroupJoiningHandler();

    public AbstractStateHandler getLineLivingHandler();

    public AbstractStateHandler getLivingVideoHandler();

    public AbstractStateHandler getGroupCallingHandler();

    public AbstractStateHandler getRequestLineMicroHandler();

    /**
     * 获取短的roomId
     */
    public String getShortRoomId();

    public String getRoomId();

    /**
     * 当前SceneId
     */
    public String getSceneId();

    public String getSceneRegion();


    public String getNickName();

    public String getPeerId();

    public void setPeerId(String peerId);

    public String getAvatarUrl();

    public boolean isIdle();

    public void setPeerNetworkType(NetworkType mPeerNetworkType);

    public NetworkType getPeerNetworkType();

    public void setOtherSizeNetwork(NetworkType mOtherSizeNetwork);

    public NetworkType getOtherSizeNetwork();

    public void openCamera();

    public boolean getRelayServer(String requestServer, int serverPort);

    public int getOrientation();

    public boolean isSystemCall();

    public void openFloatVideo();

    public boolean isFront();

    public void setFront(boolean front);

    public void setPeerVideoPause(boolean isVideoPause);

    boolean isActivityPause();

    void resetRender();

    void hangupOnLine(String userID, int csrc, String language);

    void setMyBlur(int left, int top, int right, int bottom);

    void setRemoteVideoLevel(VoipAndroid.WindowSizeLevel level);

    void clearLastFrames();

    void startGroupVideo(String groupID, String signalingServer, int role, boolean passive);

    void setMute(boolean isMute);
}
