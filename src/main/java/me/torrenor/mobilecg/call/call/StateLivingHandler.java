/*
 * Drives the live stage of a call as a state handler that the call service switches into and out
 * of. onEnter starts the camera, speaker, encoder and duration timer, and onLeave stops the call,
 * saves a call message and resets the shared CallState singleton. In between, peer status messages
 * arrive through onCommand, which looks up a handler in the commands table by type. Local events
 * (pickup sensor, activity lifecycle, system calls, bitrate and media-switch reports) update
 * CallState and then recompute through needActiveVideo whether the video encoder should run. Most
 * changes report a CallEvent through sendCallEvent and mirror local status to the peer with
 * sendStatusCommand.
 */
package me.torrenor.mobilecg.call.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.solrofen.im.CallType;
import com.solrofen.im.NetworkType;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.SceneActions;
import me.torrenor.mobilecg.actions.interfaces.ISceneActions;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.events.SlideSceneInfo;
import me.torrenor.mobilecg.handler.PaintHandler;
import me.torrenor.mobilecg.handler.interfaces.IAudioWindCallback;
import me.torrenor.mobilecg.handler.interfaces.IPaintHandler;
import me.torrenor.mobilecg.intent.TipInfo;
import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.PickupDetector;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipAndroid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as audio callback in onEnter through cameraHandler.addAudioListenser, so audioIsWind
 * and audioDB feed the isWind and volume fields; onLeave removes it again.
 */
public class StateLivingHandler extends AbstractStateHandler implements IAudioWindCallback{

    protected IImageUtils imageUtils;

    public IPaintHandler paintHandler;

    protected Vibrator vibrator;//震动

    protected ISceneActions sceneActions;


    /**
     * Holds at most three bitrates applied by handleBitRateChange; once it reaches three,
     * bitRateUploaded is set and nothing more is added.
     */
    private List<Integer> bitRatesCache = new ArrayList<Integer>();//码率缓存

    /**
     * Task tag cancelled on each pickup change in handlePickUpRegradlessOfStatus.
     */
    private static final String PICKUP_ID = "handle_pickup";
    /**
     * Tag of the self-rescheduling duration task; sendMediaDataStart cancels it before starting a
     * fresh chain, so an earlier chain is dropped first.
     */
    private static final String SEND_DURATION = "send_duration";

    /**
     * Gives onBitRateChange a 10 second window between applied changes; it starts at 0, so the
     * first change passes.
     */
    private long timeChangeBitrate = 0;//记录上一次数码率改变的时间
    /**
     * Shared by speedLowCloseCamera and speedHightOpenCamera, so a switch in either direction
     * blocks a switch in the other for 10 seconds.
     */
    private long timeSwitchStart = 0;//记录上一次视频开关的时间
    /**
     * True between onEnter and onLeave; sendLiveDuration_ reschedules itself only while this
     * holds, so onLeave ends the timer chain.
     */
    private boolean isAlive = false;
    private boolean bitRateUploaded = false;
    /**
     * Set by speedLowCloseCamera and cleared by speedHightOpenCamera; while true, onBitRateChange
     * and the speed-down case of onMediaSwitch apply no bitrate change.
     */
    private boolean isSpeedLow = false;
    /**
     * Set in onSystemCallStart and cleared in onActivityResume; while true, pickup sensor changes
     * are ignored.
     */
    protected boolean isSystemCall = false;//是否正在系统通话

    /**
     * Set in sendMediaDataStart; base for the duration reports, the command 8 event and the use
     * time saved in onLeave.
     */
    private long requestTime;

    /**
     * Created by switchSpeaker when leaving the loudspeaker and dropped when returning to it; null
     * means no sensor listener is registered.
     */
    private PickupDetector mDetector;
    /**
     * Maps an incoming JSON command type to its handler; filled once from afterInject_ and read by
     * onCommand. A second put for the same type would replace the first handler.
     */
    protected SparseArray<JsonCommand> commands = new SparseArray<>();
    private int speedLowTime = 0;
    /**
     * Computed in audioDB only while isWind is true; audioIsWind reads it to decide whether to
     * accept a wind report on one device model.
     */
    private int volume = 0;
    private boolean isWind;
    /**
     * enterEarPhoneTime marks the last pickup; enterEarPhoneDuration sums the time from a pickup
     * to the following put-down.
     */
    protected long enterEarPhoneTime;
    protected long enterEarPhoneDuration;

    /**
     * Status of the last hangup; onLeave checks it for 1208 to add the network-timeout tip. Reset
     * to 2000 in onEnter and by userHangup.
     */
    private int hangupStatus = 2000;
    /**
     * Set by hangup and userHangup; uiClosed moves to the idle state only when this is true.
     */
    private boolean isHangup = false;
    /**
     * True once the delayed pickup status commands have gone out; guarded by this, so put-down
     * sends the reverse commands only when the peer was told of the pickup.
     */
    private boolean pickupCommandSend = false;

    /**
     * Runs the whole injection chain here, so the command table is full before the object is
     * returned.
     */
    public StateLivingHandler(Context context){
        super(context);
        initLivingHandler_();
    }

    /**
     * Returns a new handler on each call, not a shared instance.
     */
    public static StateLivingHandler getInstance_(Context context){
        return new StateLivingHandler(context);
    }

    /**
     * afterInject_ runs last so the handlers it registers find vibrator, paintHandler and
     * imageUtils already set.
     */
    private void initLivingHandler_() {
        vibrator = (Vibrator) context_.getSystemService(Context.VIBRATOR_SERVICE);
        paintHandler = PaintHandler.getInstance_(context_);
        imageUtils = ImageUtils.getInstance_(context_);
        afterInject_();
    }

    /**
     * Each init method puts one entry into commands under its own type key.
     */
    protected void afterInject_() {
        sceneActions = SceneActions.getInstance_(context_);
        initCommandBlowBubble();
        initProximityCommand();
        initOtherSideStatusChange();
        initOtherSideVideoPause();
        initOtherSideSystemCallStatus();
        initVideoChatStatusCommand();
        initSwitch2voiceCommand();
        intCameraStatusCommand();
        initSlideSceneCommand();
        initRemoteVideoChange();
        initCustomCommand();
        initScreenShareCommand();
    }

    /**
     * Latch so waitingData reports a bad connection only once; recoverData and media switch 3
     * clear it when reporting recovery.
     */
    private boolean connectionLost = false;

    /**
     * Type 500: value 1 turns screen share on, any other value turns it off.
     */
    private void initScreenShareCommand() {
        commands.put(500,jsonObject -> {
            int value = jsonUtils.getInt(jsonObject,"value");
            callService.screenShareOnOff(value==1);
        });
    }

    /**
     * Type 10000 passes the whole JSON object to the SDK client unchanged.
     */
    private void initCustomCommand() {
        commands.put(10000,jsonObject -> {
                cgsdkClient.notifyReceivCustomeLiveMessage(jsonObject);
        });
    }

    /**
     * Type 400 maps value 0, 1 and 2 to a small, medium and large remote window; other values are
     * ignored. setRemoteVideoLevel sends the same type with level.ordinal() as the value.
     */
    private void initRemoteVideoChange() {
        commands.put(400,jsonObject -> {
            int value = jsonUtils.getInt(jsonObject,"value");
            Utils.debugFormat("CallService remote video: %d",value);
            switch (value){
                case 0:
                    voipAndroidManager.setRemoteVideo(VoipAndroid.WindowSizeLevel.SMALL);
                    break;
                case 1:
                    voipAndroidManager.setRemoteVideo(VoipAndroid.WindowSizeLevel.MEDIUM);
                    break;
                case 2:
                    voipAndroidManager.setRemoteVideo(VoipAndroid.WindowSizeLevel.LARGE);
                    break;
            }
        });
    }

    /**
     * Type 5: value 0 marks the peer's camera as closed by hand, 1 as open; need_toast defaults to
     * true when absent. Both flags are set before the UI is told, then video pause and the encoder
     * are recomputed. Any other value leaves both flags false.
     */
    private void intCameraStatusCommand() {
        commands.put(5, jsonObject -> {
            int value = jsonUtils.getInt(jsonObject,"value");

            boolean needToast = jsonUtils.getBoolean(jsonObject,"need_toast",true);

            Utils.debug("CallService CameraStatusCommand "+value);
            boolean isClose = value==0;
            CallState.getInstance().setPeerManualCloseCamera(isClose);
            CallState.getInstance().setPeerCameraOpen(value == 1);
            peerCameraOpenCloseChange(needToast);
            callService.setPeerVideoPause(isClose);
            activeVideoEncoder(needActiveVideo());
        });
    }

    /**
     * Type 200 ignores its payload: it stops the local camera, marks the call as voice and reports
     * the peer's switch.
     */
    private void initSwitch2voiceCommand() {
        commands.put(200, value -> {
            Utils.debug("CostumeStatusCommand "+value);
            callService.stopCamera();
            CallState.getInstance().setVideoCall(false);
            eventSender.sendLivePeerSwitch2VoiceEvent();
        });
    }

    /**
     * Type 15: value 0 sets peer video chat true, any other value false. onLiveSwitch sends this
     * type to the peer.
     */
    private void initVideoChatStatusCommand() {
        commands.put(15, jsonObject -> {
            int value = jsonUtils.getInt(jsonObject,"value");
            Utils.debug("VideoChatStatusCommand "+value);
            CallState.getInstance().setPeerVideoChat(value == 0);
        });
    }

    /**
     * Type 1: value 0 means the peer picked up. Camera-open follows value 1 only if the peer has
     * not closed its camera by hand and its activity is active, so put-down does not undo a manual
     * close. Example: value 1, no manual close, activity active, so camera open becomes true and
     * the encoder is recomputed.
     */
    private void initProximityCommand() {
        commands.put(1, jsonObject -> {
            int value = jsonUtils.getInt(jsonObject,"value");
            CallState.getInstance().setPeerPickup(value == 0);
            if(CallState.getInstance().isPeerPickup()){
                sendCallEvent(CGSDKClient.CallEvent.PEER_PICKUP);
            }else{
                sendCallEvent(CGSDKClient.CallEvent.PEER_PICKUP_LEAVE);
            }
            if(!CallState.getInstance().isPeerManualCloseCamera()&& CallState.getInstance().isPeerActivityActive()){
                CallState.getInstance().setPeerCameraOpen(value == 1);
            }
            activeVideoEncoder(needActiveVideo());
        });
    }

    /**
     * Type 8 reports the ms elapsed since requestTime; the payload is not read.
     */
    private void initCommandBlowBubble() {
        commands.put(8, value -> {
            eventSender.sendLiveDurationTimeEvent(System.currentTimeMillis()-requestTime,1,false);
        });
    }

    /**
     * Type 2: value 0 sets peer earphone; value 1 clears it and may give a 100 ms vibration,
     * depending on isViberate. The local side sends value 0 on pickup and 1 on put-down.
     */
    private void initOtherSideStatusChange() {
        commands.put(2, jsonObject -> {
            int value = jsonUtils.getInt(jsonObject,"value");
            if (value == 1) {
                if(isViberate()) {
                    vibrator.vibrate(100);
                }
            }
            CallState.getInstance().setPeerEarphone(value == 0);
            stateChanged();
        });
    }

    /**
     * Type 7: value 1 means the peer's activity is active. The encoder is recomputed first; then,
     * unless the peer closed its camera by hand, a pause or resume event is sent and camera-open
     * follows the value.
     */
    private void initOtherSideVideoPause() {
        commands.put(7, jsonObject -> {
            int value = jsonUtils.getInt(jsonObject,"value");
            Utils.debug("ReceiveStatusCommand >> CallService VideoStatusCommand "+value);
            CallState.getInstance().setPeerActivityActive(value == 1);
            activeVideoEncoder(needActiveVideo());
            if(!CallState.getInstance().isPeerManualCloseCamera()) {
                if (value == 0) {
                    sendCallEvent(CGSDKClient.CallEvent.PEER_PAUSE);
                    callService.setPeerVideoPause(true);
                    handlePeerCameraOnOff(false);
                } else {
                    sendCallEvent(CGSDKClient.CallEvent.PEER_RESUME);
                    if(isViberate()) {
                        vibrator.vibrate(100);
                    }
                    callService.setPeerVideoPause(false);
                    handlePeerCameraOnOff(true);
                }
            }
        });
    }

    /**
     * Changes the flag and calls peerCameraOpenCloseChange only when the value really differs, so
     * repeated pause commands notify once.
     */
    private void handlePeerCameraOnOff(boolean on) {
        if(CallState.getInstance().isPeerCameraOpen()!= on){
            CallState.getInstance().setPeerCameraOpen(on);
            peerCameraOpenCloseChange(true);
        }
    }

    /**
     * Type 9: value 0 means the peer is in a system call, so the last frame is shown with a fixed
     * tip; value 1 means it ended and the tip is cleared. Other values send no tip, but still set
     * the flag false and recompute. The local side sends 0 from onSystemCallStart and
     * onSystemLiving, 1 from onSystemCallEnd.
     */
    private void initOtherSideSystemCallStatus(){
        commands.put(9, jsonObject -> {
            int value = jsonUtils.getInt(jsonObject,"value");
            TipInfo tipInfo = null;
            CallState.getInstance().setPeerStateCall(value == 0);
            if(value == 0){
                sendCallEvent(CGSDKClient.CallEvent.SYSTEM_CALL_IN);
                callService.showLastVideo();
                tipInfo = new TipInfo().setTip(context_.getString(R.string.solrofen_tips_peer_is_systemcall)).setFixed(true);
            }
            if(value == 1){
                sendCallEvent(CGSDKClient.CallEvent.SYSTEM_CALL_END);
                if(isViberate()) {
                    vibrator.vibrate(100);
                }
                tipInfo = new TipInfo().setClearTip(true).setTip(context_.getString(R.string.solrofen_tips_peer_is_systemcall));
            }
            if(tipInfo != null) {
                LocalBroadcastManager.getInstance(context_).sendBroadcast(tipInfo.getIntent_());
            }
            activeVideoEncoder(needActiveVideo());
            stateChanged();
        });
    }



    /**
     * Starts media once the peer's parameters arrive. If either side is on 2G, the call is turned
     * to voice before voipAndroidManager.startCall, and needActiveVideo then returns false. After
     * that, the duration chain restarts with requestTime set to now.
     */
    @Override
    public void sendMediaDataStart(int status, String peerName, CallType callType, NetworkType netType, int cpuLevel, int aspect, String audioSdp, String peerOS, String voipSdp, int bitRate) {

        Utils.debug("CallService sendMediaDataStart "+this);


        callService.setOtherSizeNetwork(netType);

        if(netType == NetworkType.NETWORK_2G || networkUtils.is2GNetWork()){
            CallState.getInstance().setVideoCall(false);
            callService.stopCamera();
            stateChanged();
            sendCallEvent(CGSDKClient.CallEvent.NETWORK_2G);
        }

        voipAndroidManager.startCall(false, true, bitRate, audioSdp, voipSdp);

        activeVideoEncoder(needActiveVideo());

        // Cancel any running duration chain before resetting requestTime, so only the new chain
        // reports.
        BackgroundExecutor.cancelAll(SEND_DURATION,true);

        requestTime = System.currentTimeMillis();

        sendLiveDuration();

    }

    /**
     * Remote hangup: stores the status for onLeave and isHangup for uiClosed; the state change
     * waits for uiClosed.
     */
    @Override
    public void hangup(int status, String peer) {
        Utils.debug("CallService hangup "+status);
        isHangup = true;
        hangupStatus = status;
        voipAndroidManager.stopPlayingAudioMessage(true);
        notifyUtils.cancelTalkingNotification();
        sendCallEvent(CGSDKClient.CallEvent.LIVING_HANGUP);
    }


    /**
     * Goes to idle only after a hangup, so closing the UI mid-call keeps the live state.
     */
    @Override
    public void uiClosed() {
        super.uiClosed();
        if(isHangup){
            callService.setState(callService.getIdleStateHandler());
        }
    }

    /**
     * A second incoming video call during a live call gets a busy reply.
     */
    @Override
    public void videoIncoming(int id, String peer, byte[] data) {
        super.videoIncoming(id, peer, data);
        callService.busyCall();
    }

    @Override
    public void voiceMessaagePlayOver() {
        super.voiceMessaagePlayOver();
    }

    /**
     * Treated as a hangup with status 0; command and charmValue are not used.
     */
    @Override
    public void gameHangup(int status, String peer, int command, int charmValue) {
        hangup(0, peer);
    }

    /**
     * Local hangup: status 2000 means onLeave adds no timeout tip.
     */
    @Override
    public void userHangup(){
        Utils.debug("CallService userHangup "+this);

        isHangup = true;
        hangupStatus = 2000;

        callService.cancelCall();
        voipAndroidManager.stopPlayingAudioMessage(true);
        sendCallEvent(CGSDKClient.CallEvent.LIVING_USER_HANGUP);
    }

    /**
     * Sets up audio, video and state for the live call. Status Living and the camera are set
     * before startLiveCall, and the encoder is set up after the front camera is chosen. On 2G the
     * call turns to voice; a voice call still sends the switch event. The speaker leaves the
     * earpiece at the end.
     */
    @Override
    public void onEnter(AbstractStateHandler prevState) {

        sendCallEvent(CGSDKClient.CallEvent.LIVING);

        voipAndroidManager.stopAllPlayingVideoMessage();
        voipAndroidManager.restartAllPlayingVideoMessage();
        voipAndroidManager.setRemoteVideo(VoipAndroid.WindowSizeLevel.LARGE);
        systemStatus.resetLastFrame();
        CallState.getInstance().setShowMeInBig(false);
        CallState.getInstance().setStatus(CallState.Status.Living);
        callService.setMute(false);
        // Reset so a previous call's status cannot reach this call's onLeave message.
        hangupStatus = 2000;
        cameraHandler.addAudioListenser(this);
        startCamera();
        callService.setIsSpeedLow(false);
        // Peer video starts paused unless the peer's camera is already known to be open.
        callService.setPeerVideoPause(!CallState.getInstance().isPeerCameraOpen());

        Utils.debug("CallService startLiveCall : "+callService.getPeerNetworkType());
        callService.startLiveCall();

        initBeauty();

        if (callService.getPeerNetworkType() != NetworkType.NETWORK_2G) {
            Utils.debug("CallService startDecode thread");
        }

        callService.setFront(true);
        initOrResetVideoEncoder();
        // Reset per call; onMediaSwitch increments it on each speed-too-low report.
        speedLowTime = 0;
        // sendLiveDuration_ keeps rescheduling only while this is true.
        isAlive = true;
        enableProximityChangedNeedPowerLock();
        Utils.debug("CallService proximity hold "+app.getPowerLock().isHeld());
        if (networkUtils.is2GNetWork()) {
            Utils.debug("CallServie is 2G network");
            CallState.getInstance().setVideoCall(false);
            stateChanged();
            eventSender.sendLivePeerSwitch2VoiceEvent();
        }else if(CallState.getInstance().isVoiceCall()){
            eventSender.sendLivePeerSwitch2VoiceEvent();
        }

        speakerHandler.changeSpeaker(false);
        configHandler.setIsLoudSpeaker(true);
        CallState.getInstance().setShowMeInBig(false);
        eventSender.sendLivingStartEvent();
    }

    /**
     * The sensor callback runs handlePickup with the earphone check on and adds pickup time to
     * enterEarPhoneDuration; example: pickup at t=1000 and put-down at t=4000 adds 3000 ms. The
     * current reading is then applied to the speaker once.
     */
    protected void initPickupDetector(){
        mDetector = new PickupDetector(context_);
        mDetector.register((isPickingUp) -> {
                Utils.debug("CallService Sensor isPickingUp "+isPickingUp);
                if (isPickingUp) {
                    handlePickup(true,true);
                    enterEarPhoneTime = System.currentTimeMillis();
                } else {
                    handlePickup(false,true);
                    if(enterEarPhoneTime != 0){
                        enterEarPhoneDuration+=(System.currentTimeMillis()-enterEarPhoneTime);
                    }
                }
            });
        changeSpeaker(PickupDetector.isPickingUp());
    }

    /**
     * With isCareEarphone true the change is ignored while an earphone is plugged in;
     * onEarPhoneStateChange passes false to force a put-down.
     */
    void handlePickup(boolean isPickup, boolean isCareEarphone){
        handlePickUpRegradlessOfStatus(isPickup, isCareEarphone);
    }


    /**
     * Ignored during a system call. Pickup sets state, moves audio to the earpiece and schedules
     * status commands 1 and 2 with value 0 after 1.5 s. Put-down cancels that task and, if it
     * already ran, sends value 1 for both, so pickup and put-down within 1.5 s tell the peer
     * nothing.
     */
    private void handlePickUpRegradlessOfStatus(boolean isPickup, boolean isCareEarphone){
        if (!isSystemCall) {
            BackgroundExecutor.cancelAll(PICKUP_ID,true);

            Utils.debug("CallService Sensor status changed isPickingUp = " + isPickup);
            if (!isCareEarphone||!speakerHandler.isEarphoneOn()) {
                CallState.getInstance().setMyPickup(isPickup);
                changeSpeaker(isPickup);
                if (isPickup) {
                    sendCallEvent(CGSDKClient.CallEvent.I_PICKUP);
                    delaySendCommandChangeToReceiver();
                } else {
                    sendCallEvent(CGSDKClient.CallEvent.I_PICKUP_LEAVE);
                    BackgroundExecutor.cancelAll(
                            "SendCommandChangeToReceiver", true);
                    // Same lock as delaySendCommandChangeToReceiver_, so the flag check and
                    // reverse commands cannot interleave with the delayed send on the IO thread.
                    synchronized (this) {
                        if(pickupCommandSend) {
                            sendStatusCommand(2, 1);
                            sendStatusCommand(1, 1);
                        }
                        pickupCommandSend = false;
                    }
                }
                activeVideoEncoder(needActiveVideo());
            }
        }
    }
    /**
     * Runs after 1500 ms under the tag SendCommandChangeToReceiver, which put-down cancels.
     */
    protected void delaySendCommandChangeToReceiver(){
        BackgroundExecutor.execute(()->{
            delaySendCommandChangeToReceiver_();
                }, "SendCommandChangeToReceiver",
                1500, "", BackgroundExecutor.ThreadType.IO);
    }

    /**
     * Sends type 1 then 2 with value 0; put-down sends 2 then 1 with value 1.
     */
    protected void delaySendCommandChangeToReceiver_() {
        synchronized (this) {
            sendStatusCommand(1, 0);
            sendStatusCommand(2, 0);
            pickupCommandSend = true;
        }
    }

    /**
     * True only if every condition holds: no system call on either side, neither side on 2G,
     * nobody picked up, local activity active or video floating, and peer activity active.
     * Example: command 1 value 0 makes isPeerPickup true, so the encoder turns off.
     */
    public boolean needActiveVideo(){
        return !callService.isSystemCall()&&callService.getOtherSizeNetwork()!=NetworkType.NETWORK_2G&&!networkUtils.is2GNetWork()&&
                        !CallState.getInstance().isMyPickup() &&!CallState.getInstance().isPeerPickup() &&
                        (CallState.getInstance().isMyActivityActive() || callService.isVideoFloat()) &&
                        CallState.getInstance().isPeerActivityActive() &&!CallState.getInstance().isPeerSystemCall() &&!CallState.getInstance().isMySystemCall();
    }

    /**
     * true routes audio to the earpiece.
     */
    private void changeSpeaker(boolean isEarPhone) {
        speakerHandler.changeSpeaker(isEarPhone);
    }


    /**
     * Teardown: isAlive false stops the duration chain, then the audio listener and call stop, the
     * call message is saved with use time from requestTime, the sensor is unregistered, and
     * CallState goes back to video call and Idle.
     */
    @Override
    public void onLeave(AbstractStateHandler stateHandler) {
        isAlive = false;
        cameraHandler.removeAudioListener(this);
        voipAndroidManager.stopCall();
        voipAndroidManager.stopAllPlayingVideoMessage();
        voipAndroidManager.restartAllPlayingVideoMessage();

        // Status 1208 makes the network-timeout text the message tip; any other status leaves it
        // empty.
        String s = hangupStatus==1208 ? context_.getString(
                R.string.solrofen_call_network_timeout) : "";
        addCallMessage(buildNormalMessage().setMissed(false).setIncoming(callService.isIncoming())
                .setUnReadPlusOne(false).setUseTime(System.currentTimeMillis()-requestTime).setTips(s));

        if(mDetector != null) {
            mDetector.unRegister();
        }
        callService.stopLivingCall();

        app.onProximityChangedNeedPowerLock(false);
        cameraHandler.switchFaceBeauty(configHandler.isFaceBeautyEnable());
        CallState.getInstance().setVideoCall(true);
        voipAndroidManager.unmuteSpeaker();
        CallState.getInstance().setStatus(CallState.Status.Idle);
        VideoSceneInfo videoSceneInfo = CallState.getInstance().getVideoSceneInfo();
        // stopScene runs only when the local uid is the scene's sponsor; both sides clear the
        // scene info.
        if(videoSceneInfo != null){
            if(configHandler.getUid().equals(videoSceneInfo.getSponsorId())){
                sceneActions.stopScene(CallService.getInstance().getSceneRegion(),
                        videoSceneInfo.getRoomId(),videoSceneInfo,null);
            }
            CallState.getInstance().setVideoSceneInfo(null);
        }
        CallState.getInstance().setRoomId(null);
    }

    @Override
    public void mainStart() {
        Utils.debug("CallService mainStart not handle in "+this);
    }

    @Override
    public void onCameraStatusChanged(boolean active,boolean needToast) {
        super.onCameraStatusChanged(active,needToast);
        activeVideoEncoder(needActiveVideo());
    }

    /**
     * Leaving the screen shows an ongoing-call notification, tells the peer video is paused and
     * stops the camera unless the user already closed it by hand.
     */
    @Override
    public void onActivityPause() {
        Utils.debug("CallService onActivityPause "+this);
        String content = context_.getString(R.string.solrofen_nofity_content_video);
        String title = context_.getString(R.string.solrofen_notify_title_talking);
        notifyUtils.sendTalkingNotification(context_, callService.getPeerId(), title, content);
        sendVideoPauseOrResumeCommand(true);
        if(!CallState.getInstance().isMyManualCloseCamera()) {
            callService.stopCamera();
        }
        activeVideoEncoder(needActiveVideo());
    }

    /**
     * Acts only if the service records the activity as paused; it also clears isSystemCall, so
     * pickup handling works again after a system call.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if(callService.isActivityPause()) {
            Utils.debug("CallService onActivityResume "+this);
            sendVideoPauseOrResumeCommand(false);
            if (!CallState.getInstance().isMyManualCloseCamera()) {
                startCamera();
            }
            isSystemCall = false;
            activeVideoEncoder(needActiveVideo());
        }
    }

    @Override
    public void onActivityRestore() {
        Utils.debug("CallService onActivityRestore "+this);
        eventSender.sendLivingStartEvent();
        activeVideoEncoder(needActiveVideo());
    }

    /**
     * Runs on the UI thread; the back camera turns beauty off and shows the local view big, the
     * front camera restores the configured beauty.
     */
    @Override
    public void switchCamera() {
        UiThreadExecutor.runTask(()->switchCamera_());
    }

    void switchCamera_() {
        super.switchCamera();
        callService.setFront(!callService.isFront());
        if (callService.isFront()) {
           isBeautyOn = configHandler.isFaceBeautyEnable();
        } else {
            isBeautyOn = false;
            CallState.getInstance().setShowMeInBig(true);
        }
        stateChanged();
        cameraHandler.switchFaceBeauty(isBeautyOn);
        voipAndroidManager.switchCameraFrontBack(callService.isFront());
    }

    /**
     * Like switchCamera_, but the big-view choice stays as it is on the back camera.
     */
    @Override
    public void switchCameraWithoutFullscreen() {
        UiThreadExecutor.runTask(()->
                switchCameraWithoutFullscreen_()
        );
    }

    void switchCameraWithoutFullscreen_(){
        super.switchCameraWithoutFullscreen();
        callService.setFront(!callService.isFront());
        if (callService.isFront()) {
            isBeautyOn = configHandler.isFaceBeautyEnable();
        } else {
            isBeautyOn = false;
        }
        stateChanged();
        cameraHandler.switchFaceBeauty(isBeautyOn);
        voipAndroidManager.switchCameraFrontBack(callService.isFront());
    }

    /**
     * Schedules one tick 200 ms later under SEND_DURATION on a calculation thread.
     */
    protected void sendLiveDuration() {
        BackgroundExecutor.execute(()->{
            sendLiveDuration_();
                }, SEND_DURATION, 200,
                "", BackgroundExecutor.ThreadType.CALCULATION);
    }

    /**
     * Reports ms since requestTime to the call listener, then schedules the next tick while
     * isAlive, so reports come about every 200 ms until onLeave.
     */
    protected void sendLiveDuration_(){
        CGSDKClientImpl.getInternalInstance().getCallListener().onLiveTime(
                System.currentTimeMillis()-requestTime);
        if (isAlive) {
            sendLiveDuration();
        }
    }

    /**
     * Beauty is on only for the front camera and only if it is enabled in config.
     */
    @Override
    public void setBeauty() {
        if (callService.isFront()) {
            isBeautyOn = configHandler.isFaceBeautyEnable();
        } else {
            isBeautyOn = false;
        }
        setFaceBeautyLevel();
    }

    /**
     * Audio comes back after a 1 s delay on an IO thread; the peer gets type 9 value 1 right away.
     */
    @Override
    public void onSystemCallEnd() {
        Utils.debug("CallService onSystemCallEnd "+this);
        enableAudioIO();
        activeVideoEncoder(needActiveVideo());
        sendStatusCommand(9,1);
    }

    protected void enableAudioIO(){
        BackgroundExecutor.execute(()->{
            enableAudioIO_();
        },1000,BackgroundExecutor.ThreadType.IO);
    }

    protected void enableAudioIO_(){
        voipAndroidManager.enableAudioIO(true);
    }

    /**
     * Tells the peer a system call is under way without touching audio.
     */
    @Override
    public void onSystemLiving() {
        Utils.debug("CallService onSystemLiving "+this);
        sendStatusCommand(9,0);
    }

    /**
     * Audio stops and the peer is told before isSystemCall is set; from then on, pickup changes
     * are ignored.
     */
    @Override
    public void onSystemCallStart() {
        Utils.debug("CallService onSystemCallStart "+this);
        voipAndroidManager.disableAudioIO();
        activeVideoEncoder(needActiveVideo());
        sendStatusCommand(9,0);
        isSystemCall = true;
    }


    /**
     * Base handling runs first, then the registered handler for the type; unknown types are
     * ignored and JSON errors are printed, not thrown.
     */
    @Override
    public void onCommand(int type, JSONObject object) {
        super.onCommand(type, object);
        JsonCommand command = commands.get(type);
        if(command != null){
            try {
                command.doCommand(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The second byte holds the type: 18 draws, 19 revokes, other types are ignored. A buffer
     * shorter than two bytes throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void onCommandByteArray(byte[] buffer) {
        super.onCommandByteArray(buffer);
        int type = Byte.valueOf(buffer[1]).intValue();
        switch (type) {
            case 18:
                paintHandler.handlePaintDrawCommand(buffer);
                break;
            case 19:
                paintHandler.handlePaintRevokeCommand(buffer);
                break;
        }
    }

    @Override
    public String toString() {
        return "-StateLiving";
    }



    @Override
    public void onLiveReady() {

    }

    /**
     * Applies a bitrate only off 2G, outside low-speed mode, when positive, when it differs from
     * defBitrate by at least 5%, and when more than 10 s have passed. Example: defBitrate 1000 and
     * 960 differ by 40, below 50, so it is ignored; 900 differs by 100 and is applied.
     */
    @Override
    public void onBitRateChange(int bitrate) {

        Utils.debug("CallService onBitRateChange "+bitrate);
        if(getNetworkType()==NetworkType.NETWORK_2G) {
            return;
        }

        if (!isSpeedLow && bitrate>0 && defBitrate - bitrate!= 0 && !(Math.abs(defBitrate - bitrate) < defBitrate
                * 0.05)) {
            long timeNow = System.currentTimeMillis();
            if ((timeNow - timeChangeBitrate) > 10 * 1000) {
                handleBitRateChange(bitrate);
            }
        }
    }

    /**
     * Sets defBitrate, rebuilds the encoder and restarts the 10 s window; the first three applied
     * values go into bitRatesCache.
     */
    private void handleBitRateChange(int newdefBitrate){
        Utils.debug("CallService handleBitRateChange : "+newdefBitrate);
        defBitrate = newdefBitrate;
        initOrResetVideoEncoder();
        timeChangeBitrate = System.currentTimeMillis();
        if(!bitRateUploaded){
            if(bitRatesCache.size()<3){
                bitRatesCache.add(newdefBitrate);
            }
            if(bitRatesCache.size()==3){
                bitRateUploaded = true;
            }
        }
    }


    /**
     * Case 1 cuts the bitrate to 60% (1000 becomes 600) unless speed is already low, skipping the
     * 10 s window. Case 2 may enter low-speed mode and counts it; case 3 may leave it and marks
     * the connection good. Ignored on 2G and for other values.
     */
    @Override
    public void onMediaSwitch(int mediaSwitchStatus) {
        if(getNetworkType()==NetworkType.NETWORK_2G) {
            return;
        }

        switch (mediaSwitchStatus){
            case 1:
                Utils.debug("CallService speed down");
                if(!isSpeedLow){
                    sendCallEvent(CGSDKClient.CallEvent.SPEED_DOWN);
                    handleBitRateChange((int)(defBitrate*0.6));
                }
                break;
            case 2:
                Utils.debug("CallService speed too low");
                speedLowCloseCamera();
                sendCallEvent(CGSDKClient.CallEvent.SPEED_LOW);
                speedLowTime++;

                break;
            case 3:
                Utils.debug("CallService connection is good");
                speedHightOpenCamera();
                CallState.getInstance().setConnBad(false);
                eventSender.sendConnectionEvent(false);

                sendCallEvent(CGSDKClient.CallEvent.CONNECTION_RECOVERED);
                connectionLost = false;
                break;
        }
    }

    /**
     * Reports a bad connection only on the first call since the last recovery.
     */
    @Override
    public void waitingData(int status, String peer,int timeout) {
        Utils.debug("CallService no data in 5s");
        if(!connectionLost) {
            connectionLost = true;
            CallState.getInstance().setConnBad(true);
            eventSender.sendConnectionEvent(true);
            sendCallEvent(CGSDKClient.CallEvent.BAD_CONNECTION);
        }
    }

    @Override
    public void recoverData(int status, String peer) {
        if(connectionLost) {
            CallState.getInstance().setConnBad(false);
            eventSender.sendConnectionEvent(false);
            connectionLost = false;
            sendCallEvent(CGSDKClient.CallEvent.CONNECTION_RECOVERED);
        }
    }

    /**
     * Does nothing if speed is already low or the activity is paused. Otherwise it always shows
     * the last frame, but turns low speed on only if 10 s have passed since the last switch.
     */
    @SuppressLint("SimpleDateFormat")
    protected void speedLowCloseCamera() {

        if(isSpeedLow || callService.isActivityPause()){
            return;
        }

        callService.showLastVideo();

        long timeNow = System.currentTimeMillis();
        if ((timeNow - timeSwitchStart) > 10 * 1000) {
            isSpeedLow = true;
            timeSwitchStart = timeNow;
            sendSpeedChangeEvent(true);
            callService.setIsSpeedLow(true);
        }

    }

    /**
     * Leaves low speed under the same 10 s window. Example: low at t=0, good at 5 s is ignored,
     * good at 12 s leaves.
     */
    void speedHightOpenCamera() {
        if(!isSpeedLow || callService.isActivityPause()){
            return;
        }

        long timeNow = System.currentTimeMillis();
        if ((timeNow - timeSwitchStart) > 10 * 1000) {
            isSpeedLow = false;
            timeSwitchStart = timeNow;
            sendSpeedChangeEvent(false);
            callService.setIsSpeedLow(false);
        }

    }

    /**
     * Local broadcast with action live_speed_change and the boolean extra is_speed_low.
     */
    private void sendSpeedChangeEvent(boolean isSpeedLow) {
        Intent intent = new Intent("live_speed_change");
        intent.putExtra("is_speed_low",isSpeedLow);
        LocalBroadcastManager.getInstance(context_).sendBroadcast(intent);
    }



    /**
     * A wind report is dropped on one device model, read from a string resource, while volume is
     * below 1; no-wind reports always apply.
     */
    @Override
    public void audioIsWind(boolean win) {
        if(win){
            boolean isMX3 = device.getDeviceModel().equals(app.getString(R.string.meizu_mx3));
            if(volume<1&&isMX3){
                return;
            }
        }
        isWind = win;
    }

    /**
     * volume = 0.002 * 1.371^|db-10|, cut to int, so it stays 0 until |db-10| reaches 20. Example:
     * db 30 gives about 1.1, so 1; db 25 gives about 0.23, so 0.
     */
    @Override
    public void audioDB(int db) {
        if(isWind){
            volume = (int)(0.002*Math.pow(1.371,Math.abs(db-10)));
        }else{
            volume = 0;
        }
    }

    @Override
    public void audioNotification(int info) {

    }

    /**
     * A local switch to voice stops the camera, marks the call as voice and tells the peer video
     * is paused.
     */
    @Override
    public void onSwitch2voice() {
        super.onSwitch2voice();
        callService.stopCamera();
        CallState.getInstance().setVideoCall(false);
        sendVideoPauseOrResumeCommand(true);
    }

    /**
     * Requests the lock only when needProximityChanged is true and no earphone is plugged in.
     */
    private void enableProximityChangedNeedPowerLock(){
        if(needProximityChanged()&&!speakerHandler.isEarphoneOn()) {
            app.onProximityChangedNeedPowerLock(needProximityChanged());
        }
    }

    /**
     * Sends type 15 with value 1 while Living, else 0, and sets the proximity lock to match.
     */
    @Override
    public void onLiveSwitch() {
        super.onLiveSwitch();

        if(CallState.getInstance().isStatus(CallState.Status.Living)) {
            sendStatusCommand(15, 1);
            enableProximityChangedNeedPowerLock();
        }else{
            sendStatusCommand(15, 0);
            app.onProximityChangedNeedPowerLock(false);

        }
    }

    // 距离感应锁屏当前不启用
    private boolean needProximityChanged(){
        return false;
    }

    /**
     * Plugging in an earphone releases the lock and forces a put-down if picked up, skipping the
     * earphone check so the peer gets the reverse commands.
     */
    @Override
    public void onEarPhoneStateChange(boolean earphoneOn) {
        super.onEarPhoneStateChange(earphoneOn);
        if(earphoneOn){
            app.onProximityChangedNeedPowerLock(false);
            if(CallState.getInstance().isMyPickup()) {
                handlePickup(false, false);
            }
        }else{
            app.onProximityChangedNeedPowerLock(needProximityChanged());
        }
    }

    /**
     * Type 20 reads page, total_page, group_id, url and scene_id and forwards them as slide info.
     */
    protected void initSlideSceneCommand(){
        commands.put(20,value->{
            int page = jsonUtils.getInt(value,"page");
            int totalPage = jsonUtils.getInt(value,"total_page");
            String groupId = jsonUtils.getString(value,"group_id");
            String url = jsonUtils.getString(value,"url");
            String sceneId = jsonUtils.getString(value,"scene_id");
            SlideSceneInfo slideSceneInfo = SlideSceneInfo.newInstance().setPage(page).setTotalPage(
                    totalPage).setGroupId(groupId).setUrl(url).setSceneId(sceneId);
            eventSender.sendSlideSceneInfo(slideSceneInfo);
        });
    }

    /**
     * Applies the level locally, then sends type 400 with its ordinal, which the peer's type 400
     * handler maps back to a window size.
     */
    @Override
    public void setRemoteVideoLevel(VoipAndroid.WindowSizeLevel level) {
        super.setRemoteVideoLevel(level);
        sendStatusCommand(400,level.ordinal());
    }

    @Override
    public void goBack2Live() {
        super.goBack2Live();
        callUtils.floatVideo2Live();
    }

    /**
     * Floating shrinks both the remote and the local video; onFloatVideoClose makes the remote
     * large again.
     */
    @Override
    public void onFloatVideoOpen() {
        super.onFloatVideoOpen();
        setRemoteVideoLevel(VoipAndroid.WindowSizeLevel.SMALL);
        voipAndroidManager.setLocalVideo(VoipAndroid.WindowSizeLevel.SMALL, 1513);
    }

    @Override
    public void onFloatVideoClose() {
        setRemoteVideoLevel(VoipAndroid.WindowSizeLevel.LARGE);
    }

    /**
     * To the speaker: drops the sensor and the lock. To the earpiece: creates the sensor only if
     * there is none, applies the current reading through handlePickup and requests the lock.
     * Repeating the same direction does nothing more.
     */
    @Override
    public void switchSpeaker(boolean toSpeaker) {
        super.switchSpeaker(toSpeaker);
        if(toSpeaker){
            if(mDetector != null){
                mDetector.unRegister();
                mDetector = null;
                app.onProximityChangedNeedPowerLock(false);
            }
        }else{
            if(mDetector == null){
                initPickupDetector();
                handlePickup(PickupDetector.isPickingUp(),true);
                app.onProximityChangedNeedPowerLock(true);
            }
        }
    }
}
