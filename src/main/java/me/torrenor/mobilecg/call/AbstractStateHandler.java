/*
 * Gives call state handlers a common base: it implements CallListener so that most network
 * callbacks, and the UI hooks added here, only log by default, and each concrete state overrides
 * the events it handles. The constructor wires shared singleton helpers, and it casts the Context
 * into the ICallService that owns the current state and the peer, room and CallInfo data. Shared
 * helpers save call records as DuduMessage rows, send status and JSON commands to the peer through
 * duduMessageActions, start the camera with face-beauty settings from configHandler, and pass call
 * events to listeners registered on the SDK client. State changes go through callService.setState,
 * usually to the idle handler.
 */
package me.torrenor.mobilecg.call;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;

import com.solrofen.im.CallListener;
import com.solrofen.im.CallType;
import com.solrofen.im.NetworkType;
import com.solrofen.im.generic.MessageHead;
import com.palmwin.proxy.JsonProxy;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.DuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.events.CallEventInfo;
import me.torrenor.mobilecg.handler.BroadcastHandler;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.IBroadcastHandler;
import me.torrenor.mobilecg.handler.MissCallNotificationHandler;
import me.torrenor.mobilecg.handler.SpeakerHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IMissCallNotificationHandler;
import me.torrenor.mobilecg.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.model.ActivityResult;
import me.torrenor.mobilecg.model.CallInfo;
import me.torrenor.mobilecg.model.CallMessageRaw;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.CGSDKInternal;
import me.torrenor.mobilecg.util.CallUtils;
import me.torrenor.mobilecg.util.Device;
import me.torrenor.mobilecg.util.JsonHandler;
import me.torrenor.mobilecg.util.JsonUtils;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.NotifyUtils;
import me.torrenor.mobilecg.util.SequenceGenerator;
import me.torrenor.mobilecg.util.ToastUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.ICallUtils;
import me.torrenor.mobilecg.util.interfaces.IDevice;
import me.torrenor.mobilecg.util.interfaces.IJsonUtils;
import me.torrenor.mobilecg.util.interfaces.INetwork;
import me.torrenor.mobilecg.util.interfaces.INotifyUtils;
import me.torrenor.mobilecg.util.interfaces.IToastUtils;
import me.torrenor.voip.VoipAndroid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subclass handles an event by overriding the matching method. The base versions log this
 * handler's toString(), so the log shows which state received the event.
 */
public abstract class AbstractStateHandler implements CallListener
{

	/**
	 * This is the same object as context_, cast in init__. It holds the peer id, room ids, both
	 * CallInfo objects and the current state.
	 */
	public ICallService callService;

	protected Context context_;

	public MainApp app;

	public int bubbleClickCount;
	public ISystemStatus systemStatus;
	public INetwork networkUtils;
	public IToastUtils toastUtils;
	public IUserHandler userHandler;
	public ICallUtils callUtils;
	public IEventSender eventSender;
	public IJsonUtils jsonUtils;
	public IMissCallNotificationHandler missCallNotificationHandler;
	public CameraHandler cameraHandler;
  public IDBHandler dbHandler;
  public IBroadcastHandler broadcastHandler;
  public IConfig configHandler;
  public IVoipAndroidManager voipAndroidManager;
	public AudioManager audioManager;
  public IDuduMessageActions duduMessageActions;
  public IDevice device;
  public SequenceGenerator sequenceGenerator;

	/**
	 * Unlike most helpers here it is protected, so only subclasses and code in this package can
	 * reach it.
	 */
	protected ISpeakerHandler speakerHandler;

	/**
	 * The context must also implement ICallService, or the cast in init__ throws
	 * ClassCastException. Field initializers such as the beauty defaults have already run before
	 * init__ is called.
	 */
	public AbstractStateHandler(Context context) {
		context_ = context;
    init__();
	}

	/**
	 * app is assigned before the helpers that take it as an argument, such as ConfigHandler,
	 * VoipAndroidManager and DuduMessageActions. notifyUtils and cgsdkClient are declared further
	 * down the class but are also assigned here.
	 */
	private void init__() {
		audioManager = (AudioManager) context_.getSystemService(Context.AUDIO_SERVICE);
		app = MainApp.getInstance();

		toastUtils = ToastUtils.getInstance_(context_);
		userHandler = UserHandler.getInstance_(context_);
		callUtils = CallUtils.getInstance_(context_);

		systemStatus = SystemStatus.getInstance_();

		cameraHandler = CameraHandler.getInstance_(context_);
		missCallNotificationHandler = MissCallNotificationHandler.getInstance_(context_);
    dbHandler = DBHandler.getInstance_(context_);
    broadcastHandler = BroadcastHandler.getInstance_(context_);
    notifyUtils = NotifyUtils.getInstance_(context_);
    configHandler = ConfigHandler.getInstance_(app);
    voipAndroidManager = VoipAndroidManager.getInstance_(app);
    // Unlike the other helpers, this factory also receives the handler that is still being
    // constructed.
    duduMessageActions = DuduMessageActions.getInstance_(app, this);
    device = Device.getInstance(app);
    networkUtils = NetworkUtils.getInstance(app);
    jsonUtils = JsonUtils.getInstance_();
    eventSender = EventSender.getInstance_();
    sequenceGenerator = SequenceGenerator.getInstance_();
    speakerHandler = SpeakerHandler.getInstance_(app);
    callService = (ICallService) context_;
    cgsdkClient = CGSDKClientImpl.getInternalInstance();
	}

	/**
	 * Like most CallListener callbacks below, this only logs. A state that must react to the event
	 * overrides it.
	 */
	@Override
	public void audioAccept(int status, String peerId, byte[] extra) {
		Utils.debug("CallService audioAccept in current state " + this);
	}

	@Override
	@Deprecated
	public void audioIncoming(int status, String peerId, byte[] extra) {
		Utils.debug("CallService audioIncoming in current state " + this);
	}

	@Override
	public void busy(int status, String peerId) {
		Utils.debug("CallService busy in current state " + this);
	}

	@Override
	public void callAcceptTogether(int status, String peerId, byte[] extra) {
		Utils.debug("CallService callAcceptTogether in current state " + this);
	}

	@Override
	public void gameAccept(int status, String peerId, int gameId, int mode, byte[] extra) {
		Utils.debug("CallService gameAccept in current state " + this);
	}

	@Override
	public void gameAcceptTogether(int status, String peerId, int gameId, int mode, byte[] extra) {
		Utils.debug("CallService gameAcceptTogether in current state " + this);
	}

	@Override
	public void gameHangup(int status, String peerId, int gameId, int mode) {
		Utils.debug("CallService gameHangup in current state " + this);
	}

	@Override
	public void gameIncoming(int status, String peerId, int gameId, int mode, byte[] extra) {
		Utils.debug("CallService gameIncoming in current state " + this);
	}

	@Override
	@Deprecated
	public void gameStart(int status, String peerId, int gameId, int mode, String extra) {
		Utils.debug("CallService gameStart in current state " + this);
	}

	@Override
	public void waitingData(int status, String peerId, int timeout) {
		Utils.debug("CallService waitingData in current state " + timeout);
	}

	@Override
	public void recoverData(int status, String peerId) {
		Utils.debug("CallService recoverData in current state " + this);
	}

	@Override
	public void hangup(int status, String peerId) {
		Utils.debug("CallService hangup in current state " + this);
	}

	/**
	 * Missed audio calls go through the same path as missed video calls, so both produce a
	 * "video_call" record.
	 */
	@Override
	public void missAudioCall(int status, String nameMd5, byte[] extra, String sessionId) {
		Utils.debug("CallService missAudioCall in current state " + this);
		missVideoCall(status, nameMd5, extra, sessionId);
	}

	@Override
	public void missGameCall(int status, String nameMd5, int gameId, int mode, byte[] extra, String roomId) {
		Utils.debug("CallService missGameCall in current state " + this);
	}

	@Override
	public void missVideoCall(int status, final String nameMd5, byte[] extra, final String sessionId) {
		missVideoCall_(status, nameMd5, extra, sessionId);
	}

	/**
	 * The extra bytes become the peer CallInfo, which is an empty one when they are null. The
	 * MISSED_CALL event goes out with that CallInfo as caller, a null receiver and the given
	 * sessionId. A local record is written only when userHandler knows the nameMd5 contact. The
	 * sender's nameMd5 serves as both sender and conversation id, and the sessionId becomes the
	 * room id that addCallMessage uses to avoid storing a second row for the same room.
	 */
	void missVideoCall_(int status, final String nameMd5, byte[] extra, final String sessionId) {
    Utils.debug("CallService missVideoCall ");
    CallInfo callInfoPeer = getCallInfo(extra);

    // The event is sent before the contact lookup, so the SDK listener is told about missed calls
    // even from unknown senders.
    sendCallEvent(CGSDKClient.CallEvent.MISSED_CALL, callInfoPeer, null, sessionId);

    DuduContact userInfo = userHandler.getUserInfo(nameMd5);
    if (userInfo == null) {
      Utils.debug("CallService missVideoCall contact is null");
      return;
    }
    ArrayList<ActivityResult> tempArray = new ArrayList<ActivityResult>();

    // The record is marked incoming and missed, with zero talk time and no game results. The
    // reason comes from the no-response string resource.
    CallMessage builder = CallMessage.newInstance()
        .setGameId(callInfoPeer.getGameId())
        .setIncoming(true)
        .setMissed(true)
        .setGameResults(tempArray).setMode(callInfoPeer.getMode())
        .setReason(app.getString(R.string.solrofen_call_tip_noresponse))
        .setTips("")
        .setTrafficData("")
        .setUnReadPlusOne(true)
        .setUseTime(0L);

    // This is null if serialization threw inside saveMsgrawToJson.
    String msgRaw = saveMsgrawToJson(builder);
    DuduMessage duduMessage = new DuduMessage()
        .setMsgType("video_call")
        .setSender(nameMd5)
        .setConversationId(nameMd5)
        .setMsgRaw(msgRaw)
        .setNickname(userInfo.getShowName())
        .setAvatarUrl(
            userInfo.getAvatarUrl())
        .setRoomId(sessionId);

    // Passing true adds one to the conversation's unread count. It can also raise the missed-call
    // notification if the service was launched from the background.
    addCallMessage(duduMessage, true, userInfo.getSetting());
	}

	@Override
	public void peerAckCall(int status, String peerId) {
		Utils.debug("CallService peerAckCall in current state " + this);
	}

	@Override
	public void peerOffline(int status, String peerId) {
		Utils.debug("CallService peerOffline in current state " + this);
	}

	@Override
	public void reject(int status, String peerId) {
		Utils.debug("CallService reject in current state " + this);
	}

	@Override
	public void sendMediaDataStart(int status, String peerId, CallType callType, NetworkType networkType,
			int cpuLevel, int aspect, String peerSdp, String peerOs, String voipSdp, int bitRate) {
		Utils.debug("CallService sendMediaDataStart in current state " + this);
	}

	@Override
	public void setQosParameter(String qosParameterString) {
		Utils.debug("CallService setQosParameter in current state " + this);
	}

	@Override
	public void serverAckCall(int status, String peerId) {
		Utils.debug("CallService serverAckCall in current state " + this);
	}

	@Override
	public void videoAccept(int status, String peerId, byte[] extra) {
		Utils.debug("CallService videoAccept in current state " + this);
	}

	@Override
	public void videoIncoming(int status, String peerId, byte[] extra) {
		Utils.debug("CallService videoIncoming in current state " + this);
	}

  @Override
  public void groupAccept(int status, String peerId, byte[] extra) {
    Utils.debug("CallService groupAccept in current state " + this);
  }

  @Override
  public void groupReject(int status, String peerId, byte[] extra) {
    Utils.debug("CallService groupReject in current state " + this);
  }

  @Override
  public void groupHangup(int status, String peerId, byte[] extra) {
    Utils.debug("CallService groupHangup in current state " + this);
  }

	/**
	 * The camera is started before the log line. startCamera still does nothing if the user closed
	 * the camera by hand.
	 */
	public void onLiveReady() {
		startCamera();
		Utils.debug("CallService onLiveReady in current state " + this);
	}

	public void closeGroupCall() {
		Utils.debug("CallService closeGroupCall " + this);
	}

  public void finishGroupCall() {
    Utils.debug("CallService group user hangup " + this);
  }

	/**
	 * The log is written only in debug builds. Subclasses supply the real accept handling with the
	 * peer's sdp.
	 */
	public void onUserAccept(final String sdp) {
		if (Utils.BUILD_CONFIG_DEBUG_MODE) {
			Utils.debug("CallService onUserAccept in current state " + this);
		}
	}

	public void onUserReject() {
		Utils.debug("CallService onUserReject in current state " + this);
	}

	/**
	 * This is an empty hook around state changes, and a subclass overrides it to set up on entry.
	 */
	public void onEnter(AbstractStateHandler previousState) {
	}

	/**
	 * This is the matching empty hook for teardown when the state is left.
	 */
	public void onLeave(AbstractStateHandler nextState) {
	}

	public void userHangup() {
		Utils.debug("CallService huangup in current state " + this);
	}

	public void switchCamera() {
		Utils.debug("CallService switchCamera in current state " + this);
	}

	public void switchCameraWithoutFullscreen() {
		Utils.debug("CallService switchCameraWithoutFullscreen in current state " + this);
	}




	public void onActivityPause() {
		Utils.debug("CallService onActivityPause in current state " + this);
	}



	public void onActivityResume() {
    // Every state that does not override this cancels the in-call notification when the call
    // activity resumes.
    notifyUtils.cancelTalkingNotification();
		Utils.debug("CallService onActivityResume in current state " + this);
	}

	public void bubbleClick() {
		Utils.debug("CallService bubbleClick in current state " + this);
	}

	public void onCommand(int type, JSONObject obj) {
		Utils.debugFormat("CallService onCommand in current state %s", this);
	}

  public void onCommandByteArray(byte[] bytes){
    Utils.debugFormat("CallService onCommandByteArray in current state %s", this);
  }

	public void gameUserHangup() {
		Utils.debug("CallService gameUserHangup in current state " + this);
	}

	public void onGameEnter() {
		Utils.debug("CallService onGameEnter in current state " + this);
	}

	public void onGameLeave() {
		Utils.debug("CallService onGameLeave in current state " + this);
	}

	public void setDescription(String addressStr, String description) {
		Utils.debug("CallService setDescription in current state " + this);
	}

	public void onActivityRestore() {
		Utils.debug("CallService onActivityRestore in current state " + this);
	}

	public void onBitRateChange(int i) {
		Utils.debug("CallService onBitRateChange in current state " + this);
	}

	public void onMediaSwitch(int onOf) {
		Utils.debug("CallService onMediaSwitch in current state " + this);
	}

	/**
	 * Delegates to networkUtils, so the result reflects the connection at the moment of the call.
	 */
	public NetworkType getNetworkType() {
		return networkUtils.getNetworkType();
	}





	/**
	 * Marks this side as the callee and copies the game mode from the peer CallInfo. callService
	 * must already hold a non-null peer CallInfo, or this throws.
	 */
	protected void setGameInfo() {
		CallState.getInstance().setIsCaller(false);
		CallState.getInstance().setMode(callService.getCallInfoPeer().getMode());
	}

	/**
	 * The decoded CallInfo is stored in CallState and callService before the
	 * "live_other_side_callinfo" broadcast is sent, so shared state is updated first. A CallInfo
	 * with isVoiceCall() true sets the video flag to false.
	 */
	protected void sendCallInfo(byte[] extra) {
		Intent intent = new Intent("live_other_side_callinfo");
		CallInfo callInfo = getCallInfo(extra);
		CallState.getInstance().setPeerCallInfo(callInfo);
		CallState.getInstance().setVideoCall(!callInfo.isVoiceCall());
		callService.setCallInfoPeer(callInfo);
		intent.putExtra("call_info", callInfo);

		broadcastHandler.send(intent);
	}

	protected void stateChanged() {
		eventSender.sendLiveStateChangeEvent();
	}

	protected void myCameraOpenCloseChange() {

		eventSender.sendLiveMyCameraChangeEvent();

	}

	/**
	 * Reads the peer camera flag from CallState as it is now. A caller must update that flag
	 * before calling, or the wrong OPEN or CLOSE event goes out. isNeedToast is not read here.
	 */
	protected void peerCameraOpenCloseChange(boolean isNeedToast) {
		if (CallState.getInstance().isPeerCameraOpen()) {
			sendCallEvent(CGSDKClient.CallEvent.PEER_CAMERA_OPEN);
		} else {
			sendCallEvent(CGSDKClient.CallEvent.PEER_CAMERA_CLOSE);
		}
	}

	/**
	 * Sent as a local broadcast, so only receivers registered with LocalBroadcastManager in this
	 * app process get it.
	 */
	public void bringActivityToFront() {
		Utils.debug("CallService bringActivityToFront");
		LocalBroadcastManager.getInstance(context_).sendBroadcast(new Intent("live.activity.bringtofront"));

	}

	// Status type 7 carries the video state: 0 pauses, 1 resumes.
	protected void sendVideoPauseOrResumeCommand(boolean isPause) {
		sendStatusCommand(7, isPause ? 0 : 1);
	}

	/**
	 * This is the group version of sendVideoPauseOrResumeCommand, with the same type 7 and values
	 * 0 or 1, sent through sendGroupStatusCommand.
	 */
	protected void sendGroupVideoPauseOrResumeCommand(boolean isPause) {
		sendGroupStatusCommand(7, isPause ? 0 : 1);
	}

	/**
	 * The group video entry points below only log by default, and states that support group calls
	 * override them.
	 */
	public void startGroupVideo(String groupId, String applyText, int bizType, boolean fullscreen) {
		Utils.debugFormat("CallService startGroupVideo %s -%s", groupId, this.toString());
	}


	public void joinGroupVideo(String chatRoomId, int bizType) {
		Utils.debugFormat("CallService joinGroupVideo %s -%s", chatRoomId, this.toString());
	}

	public void watchGroupVideo(String chatRoomId, int bizType) {
		Utils.debugFormat("CallService watchGroupVideo %s -%s", chatRoomId, this.toString());
	}

	public void exitGroupVideo(String chatRoomId) {
		Utils.debugFormat("CallService exitGroupVideo %s -%s", chatRoomId, this.toString());
	}

	/**
	 * setMute, closeCamera and openCamera do nothing in the base class, so calling them in a state
	 * that does not override them has no effect.
	 */
	public void setMute(boolean peerMute) {
	}

	public void closeCamera() {
	}

	public void openCamera() {
	}

	public void onUserCall(CallEventInfo callEventInfo) {
		Utils.debug("CallService onUserCall in current state " + this);
	}

	public void onLiveSwitch() {
		Utils.debugFormat("CallService onLiveSwitch %s", this.toString());
	}

  public void voiceMessaagePlayOver(){
    Utils.debugFormat("CallService voiceMessaagePlayOver %s", this.toString());
  }

  public  void onEarPhoneStateChange(boolean state){
    Utils.debugFormat("CallService onEarPhoneStateChange state:%s ", state, this.toString());
  }

  public void onGameClosed(boolean needCloseLive) {
  	Utils.debugFormat("CallService onGameClosed state:%s ", this.toString());
	}

	public void setRemoteVideoLevel(VoipAndroid.WindowSizeLevel remoteVideoLevel) {
		Utils.debugFormat("CallService setRemoteVideoLevel %s %s", remoteVideoLevel, this.toString());
	}

	/**
	 * Posts the work to the UI thread through UiThreadExecutor. The actual toast is shown by
	 * showCallToast_.
	 */
	protected void showCallToast(final String msg) {
		UiThreadExecutor.runTask(() -> showCallToast_(msg));
	}

	/**
	 * The toast is shown from the top of the screen, offset by the pixel size of the call-tips top
	 * dimension resource.
	 */
	void showCallToast_(final String msg) {
		int callViewHeight = MainApp.getInstance().getResources()
			.getDimensionPixelSize(R.dimen.solrofen_call_tips_top);
		toastUtils.toastTop(msg, callViewHeight);
	}

	/**
	 * Resolves the string resource on the calling thread, then takes the same UI-thread path as
	 * the String overload.
	 */
	protected void showCallToast(int id) {
		showCallToast(MainApp.getInstance().getString(id));
	}


	public void requestLineMicro(String roomId, int csrc, int method, String params, byte[] extra) {
		Utils.debug("CallService requestLineMicro liveRoom:%s,csrc:%d,method:%d,param:%d");
	}

	/**
	 * messageHead and message must be non-null, because both are dereferenced to build the log
	 * text.
	 */
	public void onGenericMessage(MessageHead messageHead, Map message) {
		Utils.debugFormat("onGenericMessage %s -%s", messageHead.getService(),this.toString() + message.toString());
	}

	public void startLiveVideoCall() {
		Utils.debug("CallService startLiveVideoCall");

	}

	public void liveVideoHangup(String chatRoomId, byte[] extra, boolean imSuccess) {
		Utils.debugFormat("CallService liveVideoHangup liveRoom :%s,im success %s", chatRoomId, imSuccess);
	}

	public void joinLiveVideo(String sessionId) {
		Utils.debugFormat("CallService joinChatRoom roomId :%s", sessionId);
	}

	public void exitWatchLiving() {

		Utils.debugFormat("CallService exitWatchLiving");
	}

	public void onJoinChatRoomResponse(GenericMessage genericMessage) {

		Utils.debugFormat("CallService onJoinChatRoomResponse message : %s", genericMessage.toString());

	}

	public void onSendMessageResponse(GenericMessage genericMessage) {

		Utils.debugFormat("CallService onSendMessageResponse message : %s", genericMessage);
	}

	public void onReceiveMessage(GenericMessage genericMessage) {
		Utils.debugFormat("CallService onReceiveMessage message : %s", genericMessage);

	}

	public void onLeaveChatRoomResponse(GenericMessage genericMessage) {
		Utils.debugFormat("CallService onLeaveChatRoomResponse message : %s", genericMessage);

	}

	public void onReceiveSystemMessage(GenericMessage message) {
		Utils.debugFormat("CallService onReceiveSystemMessage message : %s", message);

	}

	public void requestLineMicro() {
		Utils.debugFormat("CallService requestLineMicro");

	}


	public void doLiveVideoHangup() {
		Utils.debugFormat("CallService doLiveVideoHangup ");

	}

	public void rejectLineMicroRequest() {
		Utils.debugFormat("CallService rejectLineMicroRequest ");
	}



	public void startLineVideo(LiveVideoInfo liveVideoInfo) {
		Utils.debugFormat("CallService startLineVideo ");
	}


	public void startLineMicro(String roomId, String replyUserId) {
		Utils.debugFormat("CallService startLineMicro roomId %s userId %s", roomId, replyUserId);

	}



	public void exitLineLiving() {
		Utils.debugFormat("CallService exitLineLiving");
	}

	public void hangupOneLine(String userId, int innerId, String stopLinkUserId) {
		Utils.debugFormat("CallService hangupOnLine userid %s,innerId : %d,stopLinkUserId :%s", userId, innerId, stopLinkUserId);

	}

	public CGSDKInternal cgsdkClient;

	public INotifyUtils notifyUtils;



	/**
	 * The floating-window and return-to-live hooks below are empty, so only states that override
	 * them react.
	 */
	public void onFloatVideoOpen() {

	}

	public void onFloatVideoClose() {

	}



	public void goBack2Live() {

	}

	public void startLiveCallOverTime(String chatRoomId) {

		Utils.debugFormat("CallService startLiveCallOverTime live room id : %s", chatRoomId);
	}

	public void exitLineMicro() {

		Utils.debugFormat("CallService exitLineMicro userid: %s", configHandler.getUid());
	}

	public void getOutOneLinePlayer(String stopLinkUserId,int csrc) {

		Utils.debugFormat("CallService getOutOneLinePlayer stopLinkUserId: %s ,csrc : %d", stopLinkUserId,csrc);
	}

	public void switchSpeaker(boolean isLoudSpeaker) {
		Utils.debugFormat("CallService switchSpeaker:%s-%s", isLoudSpeaker, this);
	}

	/**
	 * Always returns a CallInfo object when decoding does not throw. Null bytes give a new empty
	 * CallInfo. Non-null bytes are decoded as UTF-8 JSON, and a null result from fromJson also
	 * becomes an empty CallInfo. Callers such as missVideoCall_ can therefore read fields without
	 * a null check.
	 */
	public CallInfo getCallInfo(byte[] msgRawBytes) {
		CallInfo callInfo = null;
		if (msgRawBytes == null) {
			callInfo = new CallInfo();
		} else {
			String extra = new String(msgRawBytes, Charset.forName("UTF-8"));
			Utils.debug("getCallInfoPeer : " + extra);
			callInfo = JsonHandler.getInstance().fromJson(extra, CallInfo.class);
			if (callInfo == null) {
				callInfo = new CallInfo();
			}
		}

		return callInfo;
	}

	/**
	 * Decodes the bytes the same way as getCallInfo, but expects non-null bytes, because they go
	 * straight into the String constructor.
	 */
	public CallInfo getGroupCallInfo(byte[] msgRawBytes) {
		CallInfo callInfo = null;
		String extra = new String(msgRawBytes, Charset.forName("UTF-8"));
		Utils.debug("getCallInfoPeer : " + extra);
		callInfo = JsonHandler.getInstance().fromJson(extra, CallInfo.class);
		if (callInfo == null) {
			callInfo = new CallInfo();
		}

		return callInfo;
	}

  /**
   * Stamps the message with a new UUID, the current time, msgId equal to that timestamp, the USER
   * conversation type and status 3. The row is stored only when configHandler has a session id and
   * no message for the same room id exists yet, so a second record for one room is not added
   * twice. The unread and notification step runs regardless of the session. The chat list refresh
   * again needs the session id.
   */
  public void addCallMessage(DuduMessage duduMessage, boolean unReadPlusOne,int contactSetting) {
    long currentTimeStamp = System.currentTimeMillis();
    // msgId uses the timestamp captured above, while sendTime reads the clock again, so the two
    // can differ by a few milliseconds.
    duduMessage.setMsgUUID(Utils.getUUID())
        .setSendTime(System.currentTimeMillis())
        .setMsgId(currentTimeStamp)
        .setConversationType(ConversationType.USER)
        .setMsgStatus(3);

    String sessionId = configHandler.getSessionId();
    if (!Utils.isNull(sessionId)) {
      // For example, if a message for room R is already stored, a later call for room R does not
      // insert a second row.
      if(dbHandler.getDuduMessageByRoomId(duduMessage.getRoomId())==null){
        dbHandler.addDuduMessage(duduMessage,contactSetting);
      }
    }

    if (unReadPlusOne) {
      dbHandler.unReadSumPlus(duduMessage.getConversationId(), 1, duduMessage.getMsgType());

      // The missed-call notification fires only when the service says it was launched from the
      // background. The flag is cleared at the end of this method either way.
      if (callService.isLaunchFromBackground()) {
        missCallNotificationHandler.triggerMissCallNotification();
      }
    }

    if (Utils.isNotNull(sessionId)) {
      refreshChatList(duduMessage, unReadPlusOne);
    }
    // Resetting the flag means the next call record triggers no notification unless the service
    // sets the flag again.
    callService.setLaunchFromBackground(false);
  }

	/**
	 * Builds an outgoing, non-missed record with zero bubble count and zero talk time. The game
	 * results and mode are taken from CallState at the time of the call, and unread counting is
	 * set on.
	 */
	public CallMessage buildNormalMessage(){
		int bubbleCount = 0;
		List<ActivityResult> activityResults = CallState.getInstance().getActivityResults();
		String mode = CallState.getInstance().getMode();
		long useTime = 0L;
		return CallMessage.newInstance()
				.setBubbleCount(bubbleCount)
				.setGameResults(activityResults).setMode(mode)
				.setTips("")
				.setTrafficData("")
				.setUseTime(useTime)
				.setUnReadPlusOne(true)
				.setMissed(false)
				.setIncoming(false);
	}


	public void addCallMessage(CallMessage callMessage) {
		addCallMessage_(callMessage);
	}

	/**
	 * The CallMessage incoming flag picks the type ("video_call" or "video_call_out") and the
	 * sender (the peer or the own uid). The conversation id is always the peer id. The nickname
	 * and avatar follow callService.isIncoming() instead. After the local save, the same
	 * DuduMessage is passed to the SDK client through notifyCallMessage.
	 */
	void addCallMessage_(CallMessage callMessage) {
		String msgRaw = saveMsgrawToJson(callMessage);
		Utils.debug("CallService addCallMessage ");
		String msgType;
		if (callMessage.isIncoming()) {
			msgType = "video_call";
		} else {
			msgType = "video_call_out";
		}

		DuduMessage duduMessage = new DuduMessage().setMsgType(msgType)
		                  .setSender(callMessage.isIncoming() ? callService.getPeerId() : configHandler.getUid())
		                  .setConversationId(callService.getPeerId())
		                  .setMsgRaw(msgRaw)
		                  .setNickname(callService.isIncoming() ? callService.getNickName():configHandler.getNickname())
		                  .setAvatarUrl(callService.isIncoming() ? callService.getAvatarUrl() : configHandler.getAvatarUrl())
		                  .setRoomId(callService.getRoomId());

		addCallMessage(duduMessage, callMessage.isUnReadPlusOne(), callService.getContactSetting());

    cgsdkClient.notifyCallMessage(duduMessage);
	}

	/**
	 * Sends the conversation update event first, then the new-message event carrying one message
	 * and the unread flag.
	 */
	private void refreshChatList(final DuduMessage duduMessage, boolean unReadPlusOne) {
    eventSender.conversationUpdate();
		Utils.debug("CallService refreshChatList " + duduMessage.toString());
		eventSender.newMessages(new DuduMessage[] { duduMessage }, unReadPlusOne);
	}

	/**
	 * Copies the CallMessage into a CallMessageRaw. The boolean missed flag becomes 1 or 0. Each
	 * side's extra is taken only when that CallInfo exists on callService, and is null otherwise.
	 * Any exception is logged and yields null, which callers then store as the raw text.
	 */
	private String saveMsgrawToJson(CallMessage callMessage) {
		CallMessageRaw callMessageRaw = null;
		String msgRaw = null;
		try {
			callMessageRaw = new CallMessageRaw().setActivityResults(callMessage.getGameResults())
			                   .setTalkTime(callMessage.getUseTime())
			                   .setMissed(callMessage.isMissed() ? 1 : 0)
			                   .setTrafficData(callMessage.getTrafficData())
			                   .setReason(callMessage.getReason())
			                   .setMyExtra(callService.getCallInfoMine() != null ? callService.getCallInfoMine().getExtra() : null)
			                   .setPeerExtra(callService.getCallInfoPeer() != null ? callService.getCallInfoPeer().getExtra() : null);
			msgRaw = JsonProxy.toJson(callMessageRaw);
		} catch (Exception e) {
			Utils.debugFormat("saveMsgrawToJson error : %s", e.getMessage());
			e.printStackTrace();
		}
		return msgRaw;
	}

	public void onSystemCallStart() {

	}

	public void onSystemCallEnd() {

	}


	/**
	 * Takes the reliable path: doSendStatusCommand is called with true, which routes to
	 * duduMessageActions.sendStatusCommand.
	 */
	public void sendStatusCommand(int type, int num) {
		doSendStatusCommand(type, num, true);
	}

	/**
	 * Takes the in-call path: doSendStatusCommand is called with false, which routes to
	 * sendStatusCommandInCall.
	 */
	public void sendStatusCommandInCall(int type, int num) {
		doSendStatusCommand(type, num, false);
	}

	/**
	 * With no peer id the command is dropped after a debug log. Status commands carry the full
	 * room id from getRoomId, while the JSON commands below use getShortRoomId.
	 */
	private void doSendStatusCommand(int type, int num, boolean reliable) {
		String peerId = callService.getPeerId();
		if (peerId == null) {
			Utils.debug("CallService peerId is null, return");
			return;
		}
		String sessionId = callService.getRoomId();
		Utils.debugFormat("CallService sendStatusCommand type : %d, value : %d, roomId : %s", type, num, sessionId);
		if (reliable) {
			duduMessageActions.sendStatusCommand(peerId, type, num, sessionId);
		} else {
			duduMessageActions.sendStatusCommandInCall(peerId, type, num, sessionId);
		}
	}

	/**
	 * Writes "type" and "roomId" into the caller's own JSONObject. put replaces any existing
	 * values under those keys.
	 */
	@Deprecated
	public void sendCommandInCall(int type, JSONObject command) {
		try {
			command.put("type", type);
			command.put("roomId", callService.getShortRoomId());
			duduMessageActions.sendCommandStrInCall(callService.getPeerId(), command.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

  /**
   * Adds "type" and the short room id to the caller's object, then sends its text to the peer. For
   * example, onCameraStatusChanged(true, false) sends {"value":1,"need_toast":false} with type 5
   * and the room id added. A JSONException is printed and nothing is sent.
   */
  public void sendCommand(int type, JSONObject command) {
    try {
			command.put("type", type);
      command.put("roomId", callService.getShortRoomId());
      String sendCommandStr = command.toString();
      Utils.debugFormat("CallService sendCommand type: %d command: %s", type, sendCommandStr);
      duduMessageActions.sendStatusCommandStr(callService.getPeerId(),sendCommandStr);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Follows the same null-peer rule and full room id as doSendStatusCommand, but sends through the
   * group status channel.
   */
  public void sendGroupStatusCommand(int type, int num) {
    String peerId = callService.getPeerId();
    if (peerId == null) {
      Utils.debug("CallService peerId is null,return");
      return;
    }
    String sessionId = callService.getRoomId();
    Utils.debugFormat("CallService sendStatusCommand type:%d value:%d roomId:%s", type, num, sessionId);
    duduMessageActions.sendGroupStatusCommand(peerId, type, num, sessionId);
  }

	public void initOrResetVideoEncoder() {

	}

	/**
	 * Does nothing at all while the user has closed the camera by hand. getParamsMap runs before
	 * setFaceBeautyLevel reloads the config, so cpu_capacity carries the value left by the
	 * previous initBeauty call, or the default 3 on the first start.
	 */
	public void startCamera() {
		if (!CallState.getInstance().isMyManualCloseCamera()) {
			CallState.getInstance().setMyCameraOpen(true);
			callService.startCamera(getParamsMap());
			setFaceBeautyLevel();

			LocalBroadcastManager.getInstance(context_).sendBroadcast(new Intent("live.camera.start"));

		}
	}

  /**
   * With the defaults and the front camera, the map is camera_position=front, codec_bitrate=256,
   * codec_aspect=1820 and cpu_capacity=3. All values are strings.
   */
  public Map<String, String> getParamsMap() {
    Utils.debug("CallService getParamsMap front " + callService.isFront());
    Map<String, String> map = new HashMap<>();
    map.put("camera_position", callService.isFront() ? "front" : "back");
    map.put("codec_bitrate", String.valueOf(defBitrate));
    map.put("codec_aspect", String.valueOf(screenAspect));
    map.put("cpu_capacity", String.valueOf(cpuCapacity));
    return map;
  }


	/**
	 * true resumes the video pipeline in voipAndroidManager and false holds it. The camera state
	 * in CallState is not touched.
	 */
	public void activeVideoEncoder(boolean active) {
		Utils.debug("CallService activeVideoEncoder " + active + " " + this);
		if (active) {
			voipAndroidManager.resumeVideoPipeline();
		} else {
			voipAndroidManager.holdVideoPipeline();
		}
	}

	/**
	 * Reloads every beauty setting from config first. Beauty is applied only when it is enabled
	 * and the front camera is in use. Otherwise color and light are set to -1, the template to 0
	 * with strength 0, and beauty is switched off. For example, with template 1, color 10 and
	 * light 7 the call becomes (10, 7), and with template 0 it becomes (-1, 7).
	 */
	public void setFaceBeautyLevel() {
		initBeauty();
		if (isBeautyOn&&callService.isFront()) {
			// The color level only applies to template 1; -1 leaves it unset.
			cameraHandler.setFaceBeautyColorAndLight(faceBeautyTemplateIndex == 1 ? faceBeautyColorLevel : -1, faceBeautyLightLevel);
			cameraHandler.setFaceBeautySmooth(faceBeautyEpoLevel);
			cameraHandler.setFaceBeautyTemplate(faceBeautyTemplateIndex, faceBeautyTemplateStrength);
			cameraHandler.switchFaceBeauty(true);
			Utils.debug("CallService setFaceBeautyLevel on");
		} else {
			cameraHandler.setFaceBeautyColorAndLight(-1, -1);
			cameraHandler.setFaceBeautyTemplate(0, 0);
			cameraHandler.switchFaceBeauty(false);
			Utils.debug("CallService setFaceBeautyLevel off");
		}

	}

	/**
	 * These defaults apply until the first initBeauty call. Every setFaceBeautyLevel call then
	 * replaces them with values from configHandler and cameraHandler.
	 */
	public boolean isBeautyOn = true;
	public int faceBeautyLightLevel = 7;
	public int faceBeautyColorLevel = 10;
	public int faceBeautyTemplateStrength = 125;
	public int faceBeautyEpoLevel = 3;
	public int faceBeautyTemplateIndex = 0;

	/**
	 * These codec values are read by getParamsMap. Of the three, only cpuCapacity is reassigned in
	 * this class, inside initBeauty.
	 */
	public int screenAspect = 1820;
	public int defBitrate = 256;
	public int cpuCapacity = 3;


	/**
	 * The template index is read before the strength, because the strength is looked up in
	 * cameraHandler for that index instead of coming from config.
	 */
	public void initBeauty() {
		cpuCapacity = configHandler.getCpuCapacity();
		isBeautyOn = configHandler.isFaceBeautyEnable();

		faceBeautyLightLevel = configHandler.getFaceBeautyLightLevel();
		faceBeautyColorLevel = configHandler.getFaceBeautyColorLevel();
		faceBeautyEpoLevel = configHandler.getFaceBeautyEpoLevel();
		faceBeautyTemplateIndex = configHandler.getFaceBeautyTemplateIndex();
		faceBeautyTemplateStrength = cameraHandler.getBeautyTemplateStrength(faceBeautyTemplateIndex);
	}

	/**
	 * A local broadcast with the status, the direction, the peer id and the peer CallInfo.
	 * Receivers read these under the exact extra keys used here.
	 */
	public void sendCallStatus(int status) {
		Intent intent = new Intent("live.status");
		intent.putExtra("call.status", status);
		intent.putExtra("is_incomming", callService.isIncoming());
		intent.putExtra("from", callService.getPeerId());
		intent.putExtra("call_info", callService.getCallInfoPeer());
		LocalBroadcastManager.getInstance(context_).sendBroadcast(intent);
	}

	/**
	 * Does nothing while app.isNewLive is set. Otherwise it returns the service to the idle state
	 * handler.
	 */
	public void close() {
    if (app.isNewLive)
      return;
		Utils.debug("CallService close " + this);
		callService.setState(callService.getIdleStateHandler());
	}

	public boolean onVoipConfigChanged() {
		return false;

	}

	public void onStartup() {
	}

	/**
	 * Unlike close, this ignores isNewLive: it always switches to idle and then sends the
	 * close-live event.
	 */
	public void kickoff() {
		callService.setState(callService.getIdleStateHandler());
		eventSender.sendCloseLiveEvent();
	}

	public void onTcpDisconnected() {
	}

	public void onTcpConnected() {
	}

	public void onSystemLiving() {

	}

	public void onVolumnKeydown() {
		Utils.debug("CallService onVolumnKeydown  in " + this);
	}

	public void onVolumnKeyUp() {
		Utils.debug("CallService onVolumnKeyUp  in " + this);
	}

	/**
	 * true only in normal ringer mode. isViberate also accepts vibrate mode, so silent mode makes
	 * both false.
	 */
	public boolean isSound() {

		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	public boolean isViberate() {
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
				|| audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
	}

	/**
	 * The beep is skipped in vibrate and silent ringer modes. The resource id is passed to
	 * playMp3File as a MUSIC type track.
	 */
	public void playBeep(int resId) {

		if (isSound()) {
			voipAndroidManager.playMp3File(resId, true, false, false, VoipAndroid.MP3_TYPE.MUSIC);
		}
	}



	public void setBeauty() {
	}

	public void mainStart() {
		Utils.debug("CallService mainStart  in " + this);

	}

	/**
	 * Tells the peer about the local camera through JSON command type 5. The value is 1 for open
	 * and 0 for closed, and need_toast is passed on unchanged.
	 */
	public void onCameraStatusChanged(boolean isOpen, boolean needToast) {
		Utils.debug("CallService onCameraStatusChanged:" + isOpen + " " + this);
		JSONObject command = new JSONObject();
		try {
			command.put("value", isOpen ? 1 : 0);
			command.put("need_toast", needToast);
			sendCommand(5, command);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onSwitch2voice() {
		Utils.debug("CallService onSwitch2voice " + this);
	}

	public void uiClosed() {
		Utils.debug("CallService uiClosed " + this);


	}

	/**
	 * Switches the camera on the UI thread through voipAndroidManager. The no-argument
	 * switchCamera overload only logs.
	 */
	public void switchCamera(boolean isFront) {
		UiThreadExecutor.runTask(() -> switchCamera_(isFront));
	}

	void switchCamera_(boolean isFront) {
		voipAndroidManager.switchCameraFrontBack(isFront);
	}

	/**
	 * A callback that fills in a JSON command object and may throw JSONException.
	 */
	public static interface JsonCommand {
    void doCommand(JSONObject command) throws JSONException;
  }

  /**
   * The relay-server and live callbacks below only log their arguments by default.
   */
  @Override
  public void gotRelayServer(int status, String roomId, String relayServer) {
    Utils.debugFormat("CallService gotRelayServer status: %d roomId: %s relayServer: %s", status, roomId, relayServer);
  }

  @Override
  public void liveAccept(int i, String s, byte[] bytes) {
    Utils.debugFormat("CallService liveAccept i: %d s: %s ", i, s);
  }

  @Override
  public void liveHangup(int i, String s, byte[] bytes) {
    Utils.debugFormat("CallService liveHangup i: %d s: %s ", i, s);
  }

  /**
   * Calls LiveState.newInstance() first, then switches to the idle state, then sends the close
   * event with closeCode.
   */
  public void closeLiveVideo(int closeCode) {
		LiveState.newInstance();
    callService.setState(callService.getIdleStateHandler());
		eventSender.sendCloseLiveVideoEvent(closeCode);
  }

  /**
   * The caller and receiver are chosen from CallState.isCaller(). When this side placed the call,
   * the caller is its own CallInfo and the receiver is the peer's. Otherwise the two are swapped.
   * The room id is the full room id.
   */
  public void sendCallEvent(final CGSDKClient.CallEvent callEvent) {
    CallInfo caller = CallState.getInstance().isCaller() ?
        callService.getCallInfoMine() : callService.getCallInfoPeer();
    CallInfo reciver = !CallState.getInstance().isCaller() ?
        callService.getCallInfoMine() : callService.getCallInfoPeer();
    sendCallEvent(callEvent, caller, reciver, callService.getRoomId());
  }

  /**
   * Nothing is sent when no call listener is registered on the SDK client. The peer id always
   * comes from callService, even when caller and receiver are passed in explicitly.
   */
  public void sendCallEvent(final CGSDKClient.CallEvent callEvent, CallInfo caller,
                            CallInfo reciver, String roomId) {
    Utils.debugFormat("sendCallEvent %s,caller:%s,receiver:%s,%s", callEvent, caller, reciver, roomId);
    if (cgsdkClient.getCallListener() != null) {
      cgsdkClient.getCallListener()
                 .onCallEvent(callEvent, caller, reciver, callService.getPeerId(), roomId);
    }
  }

  /**
   * Uses the id of the group currently being called as the group id.
   */
  public void sendGroupVideoEvent(final CGSDKClient.GroupVideoEvent callEvent) {
    sendGroupVideoEvent(callEvent,callService.getCallingGroupId());
  }

  /**
   * The listener is fetched on each call, so an event is dropped when no group video listener is
   * registered at that moment. The group video info attached to the event comes from callService.
   */
  public void sendGroupVideoEvent(final CGSDKClient.GroupVideoEvent callEvent,String groupId) {
    CGSDKClient.GroupVideoListener groupVideoListener = CGSDKClientImpl.getInternalInstance()
        .getGroupVideoListener();
    if (groupVideoListener != null) {
      groupVideoListener.onGroupVideoEvent(callEvent,groupId,callService.getGroupVideoInfo());
    }
  }
}
