/*
 * Handles an outgoing video call while it waits for the peer to answer. onEnter sets the CallState
 * singleton to Calling, resets the per-call counters and warns about a missing TCP link or a 2G
 * network. The peer callbacks each do one of two things: refusals (hangup, busy, reject) store a
 * call message and send an SDK call event, while acceptances (videoAccept, callAcceptTogether, a
 * matching videoIncoming) move callService to the incoming-wait-connect handler. A delayed
 * background task tagged BACKGROUND_ID_DELAY_SHOW_TCP_CONNECTING broadcasts
 * "live.tcp.disconnected" if TCP is still down when it runs. onTcpConnected and onLeave cancel
 * that task by the same id.
 */
package me.torrenor.mobilecg.call.call;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;

import org.json.JSONObject;

public class StateCallWaitingAcceptHandler extends AbstractStateHandler {

    Vibrator vibrator;

    /**
     * Set true in onEnter and false in onLeave, so it tracks whether this handler is the current
     * state.
     */
    boolean isAlive = true;
    /**
     * Snapshot of the TCP status taken in onEnter. onTcpDisconnected uses it to schedule a new
     * delayed check only when TCP was up at entry, because onEnter already scheduled one when it
     * was down.
     */
    boolean isTcpConnected = false;
    boolean musicPlaying = false;

    public StateCallWaitingAcceptHandler(Context context) {
        super(context);
        init_();
    }

    private void init_() {
        this.vibrator = (Vibrator) this.context_.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Returns a new handler on every call, not a shared instance.
     */
    public static StateCallWaitingAcceptHandler getInstance_(Context context) {
        return new StateCallWaitingAcceptHandler(context);
    }

    @Override
    public void onEnter(final AbstractStateHandler old) {
        voipAndroidManager.stopAllPlayingVideoMessage();
        voipAndroidManager.restartAllPlayingVideoMessage();
        CallState.getInstance().setStatus(CallState.Status.Calling);
        isAlive = true;
        // Reset for each new call; bubbleClick increments it while this state is active.
        bubbleClickCount = 0;
        // For example, entering with TCP down schedules the check; if TCP is still down when the
        // check runs, the disconnected broadcast goes out.
        if (!systemStatus.isTcpConnected()) {
            delay5sShowTcpNotConnected();
        }
        isTcpConnected = systemStatus.isTcpConnected();
        if (networkUtils.is2GNetWork()) {
            show2GNetworkTips();
        }
        sendCallEvent(CGSDKClient.CallEvent.CALLING);
    }

    void show2GNetworkTips() {
        // The toast is posted through UiThreadExecutor so it runs on the UI thread, whichever
        // thread called onEnter.
        UiThreadExecutor.runTask(() -> {
            show2GNetworkTips_();
        });
    }

    void show2GNetworkTips_() {
        toastUtils.toastCostumeWaiting(app.getString(R.string.solrofen_tips_2g));
    }

    /**
     * Same id is passed to BackgroundExecutor.cancelAll in onTcpConnected and onLeave, so those
     * calls can cancel the pending check.
     */
    static final String BACKGROUND_ID_DELAY_SHOW_TCP_CONNECTING = "delay5sShowTcpNotConnected";

    void delay5sShowTcpNotConnected() {
        BackgroundExecutor.execute(() -> {
            delay5sShowTcpNotConnected_();
        }, BACKGROUND_ID_DELAY_SHOW_TCP_CONNECTING, 5000L, "", BackgroundExecutor.ThreadType.CALCULATION);
    }

    void delay5sShowTcpNotConnected_() {
        // The status is read again when the task runs, so a reconnection before then suppresses
        // the broadcast even if the task was not cancelled.
        if (!systemStatus.isTcpConnected()) {
            LocalBroadcastManager.getInstance(context_).
                    sendBroadcast(new Intent("live.tcp.disconnected"));
        }
    }

    @Override
    public void onTcpDisconnected() {
        if (isTcpConnected) {
            delay5sShowTcpNotConnected();
        }
    }

    @Override
    public void onTcpConnected() {
        BackgroundExecutor.cancelAll(BACKGROUND_ID_DELAY_SHOW_TCP_CONNECTING, true);
    }

    @Override
    public void userHangup() {
        Utils.debug("CallService user huangup " + this);
        // User-cancelled call: the message is stored as neither missed, incoming nor unread, with
        // the cancel tip as its reason.
        addCallMessage(buildNormalMessage().setMissed(false).setIncoming(false).setUnReadPlusOne(false).setReason(app.getString(R.string
                .solrofen_call_tip_cancel)));
        sendCallEvent(CGSDKClient.CallEvent.CALL_CANCEL);
        notifyUtils.cancelTalkingNotification();
        // The message and CALL_CANCEL event are produced before callService.cancelCall runs.
        callService.cancelCall();
        unregisterPickupDetector();
    }

    @Override
    public void onSystemCallStart() {
        Utils.debug("CallService onSystemCallStart " + this);
        sendCallEvent(CGSDKClient.CallEvent.CALL_CANCEL);
        // Unlike the other paths, this message gets no reason text.
        addCallMessage(buildNormalMessage().setMissed(true).setIncoming(false).setUnReadPlusOne(false));
        notifyUtils.cancelTalkingNotification();
        // Only this path moves callService to the idle handler itself, before cancelling the call.
        callService.setState(callService.getIdleStateHandler());
        callService.cancelCall();
        unregisterPickupDetector();
    }

    @Override
    public void hangup(int resp, String reason) {
        Utils.debug("CallService hangup " + this);
        // Here the call is cancelled before the message is added, the reverse of userHangup.
        callService.cancelCall();
        addCallMessage(buildNormalMessage().setMissed(true).setIncoming(false).setUnReadPlusOne(false).setReason(app.getString(R.string
                .solrofen_call_tip_cancel)));
        notifyUtils.cancelTalkingNotification();
        unregisterPickupDetector();
        sendCallEvent(CGSDKClient.CallEvent.CALL_HANGUP);
    }

    @Override
    public void busy(int resp, String peerId) {
        Utils.debug("CallService busy " + this);
        addCallMessage(buildNormalMessage().setMissed(true).setIncoming(false).setUnReadPlusOne(false).setReason(app.getString(R.string
                .solrofen_call_tip_busy)));
        // No state change happens here, so callService stays on this handler after a busy reply.
        sendCallEvent(CGSDKClient.CallEvent.CALL_BUSY);
        notifyUtils.cancelTalkingNotification();
        unregisterPickupDetector();
    }

    @Override
    public void bubbleClick() {
        bubbleClickCount++;
    }

    @Override
    public void reject(int resp, String peerId) {
        Utils.debug("CallService reject " + this);
        addCallMessage(buildNormalMessage().setMissed(true).setIncoming(false).setUnReadPlusOne(false).setReason(app.getString(R.string
                .solrofen_call_tip_reject)));
        notifyUtils.cancelTalkingNotification();
        unregisterPickupDetector();
        // A reject sends the same CALL_HANGUP event as hangup and differs only in the stored
        // reason.
        sendCallEvent(CGSDKClient.CallEvent.CALL_HANGUP);
    }

    @Override
    public void videoAccept(int resp, String roomId, byte[] content) {
        Utils.debug("CallService videoAccept " + this);
        sendCallInfo(content);
        sendCallEvent(CGSDKClient.CallEvent.CALL_ACCEPTED);
        // The peer accepted, so control passes to the incoming-wait-connect handler, which takes
        // over the media setup.
        callService.setState(callService.getIncomingWaitConnectHandler());
    }

    @Override
    public void callAcceptTogether(int resp, String peerId, byte[] content) {
        Utils.debug("CallService callAcceptTogether " + this);
        sendCallInfo(content);
        sendCallEvent(CGSDKClient.CallEvent.CALL_ACCEPTED);
        // Both users called each other at once: the peer id is stored and the caller role is
        // settled by isCaller before the state changes.
        callService.setPeerId(peerId);
        boolean isCaller = isCaller(peerId);
        CallState.getInstance().setIsCaller(isCaller);
        // setGameInfo runs only on the side that CallState does not report as master for this uid.
        if (!CallState.getInstance().isMaster(configHandler.getUid())) {
            setGameInfo();
        }
        callService.setState(callService.getIncomingWaitConnectHandler());
        CallState.getInstance().setTogether(true);
        CallState.getInstance().setVideoCall(true);
    }

    // When both sides call each other, the one with the greater uid acts as caller
    private boolean isCaller(String peerId) {
        // The uids are compared as strings, not numbers. For example, uid "9" against peer "10"
        // gives a positive compareTo, so "9" becomes caller although it is numerically smaller.
        return ((configHandler.getUid().compareTo(peerId) > 0) ? true : false);
    }

    @Override
    public void videoIncoming(int resp, String peerId, byte[] content) {
        Utils.debugFormat("CallService videoIncoming from:%s %s", peerId, this.toString());
        // The person we are calling is calling us too. The call is auto-accepted with this side as
        // callee and accepted through callService after the state switch.
        if (peerId.equals(callService.getPeerId())) {
            Utils.debug("CallService auto accept " + this);
            sendCallInfo(content);
            CallState.getInstance().setIsCaller(false);
            sendCallEvent(CGSDKClient.CallEvent.CALL_ACCEPTED);
            callService.setPeerId(peerId);
            CallState.getInstance().setTogether(true);
            setGameInfo();
            callService.setState(callService.getIncomingWaitConnectHandler());
            callService.acceptCall();
        } else {
            Utils.debug("CallService auto busy " + this);
            // A call from any other peer is answered busy and reported as MISSED_CALL. The pending
            // call to the original peer is then sent again with the last call event.
            callService.busyCall();
            sendCallEvent(CGSDKClient.CallEvent.MISSED_CALL, null, getCallInfo(content), callService.getRoomId());
            callService.call(callService.getPeerId(), callService.getLastCallEvent());
        }
    }

    private void unregisterPickupDetector() {
        // The proximity power lock is released only in video mode; in other modes it is left
        // alone.
        if (CallState.getInstance().isVideoMode()) {
            app.onProximityChangedNeedPowerLock(false);
        }
    }

    @Override
    public void onLeave(AbstractStateHandler newState) {
        voipAndroidManager.restartAllPlayingVideoMessage();
        isAlive = false;
        // Both delayed tasks are cancelled on leave, so neither can fire once another handler is
        // active.
        BackgroundExecutor.cancelAll(BACKGROUND_ID_DELAY_SHOW_TCP_CONNECTING, true);
        BackgroundExecutor.cancelAll(BACKGROUND_ID_DELAY_SHOW_SILIENCE, true);
    }

    @Override
    public void onVolumnKeydown() {
        Utils.debug("CallService onVolumnKeydown " + this);
        // While isSound holds, the ringing mp3 pauses as a volume key goes down and resumes as it
        // comes up.
        if (isSound()) {
            voipAndroidManager.pauseMp3();
        }
    }

    @Override
    public void onVolumnKeyUp() {
        Utils.debug("CallService onVolumnKeyUp " + this);
        if (isSound()) {
            voipAndroidManager.resumeMp3();
        }
    }

    @Override
    public void onActivityPause() {
        Utils.debug("CallService onActivityPause " + this);
        // When the activity pauses, the camera stops, a talking notification is posted, a pause
        // command (true) is sent and the activity is marked inactive. onActivityResume undoes each
        // step.
        callService.stopCamera();
        String content = context_.getString(R.string.solrofen_nofity_content_video);
        String title = context_.getString(R.string.solrofen_notify_title_calling);
        notifyUtils.sendTalkingNotification(context_, callService.getPeerId(), title, content);
        sendVideoPauseOrResumeCommand(true);
        CallState.getInstance().setMyActivityActive(false);
    }

    @Override
    public void onActivityResume() {
        Utils.debug("CallService onActivityResume " + this);
        notifyUtils.cancelTalkingNotification();
        startCamera();
        sendVideoPauseOrResumeCommand(false);
        CallState.getInstance().setMyActivityActive(true);
    }

    @Override
    public String toString() {
        return "-StateCallWaitingAccept";
    }

    /**
     * These acknowledgements are only logged and do not change the state.
     */
    @Override
    public void serverAckCall(int resp, String roomId) {
        Utils.debug("CallService server received call");
    }

    @Override
    public void peerAckCall(int resp, String roomId) {
        Utils.debug("CallService peer received call");
    }

    @Override
    public void peerOffline(int resp, String roomId) {
        Utils.debug("CallService peer is offline,try push");
    }

    @Override
    public void onLiveReady() {
        //ignored
    }

    @Override
    public void onCommand(int cmd, JSONObject json) {
        // value is read once and used differently by each command type.
        int value = jsonUtils.getInt(json, "value");
        Utils.debugFormat("CallService onCommand type:%d value:%d %s", cmd, value, toString());
        switch (cmd) {
            case 5:
                Utils.debugFormat("CallService stateCallWaitingAcceptHandler type TYPE_VIDEO_PAUSE");
                // For cmd 5, value 0 marks the peer camera as manually closed and video paused,
                // and value 1 marks it open. Any other value clears all three flags.
                CallState.getInstance().setPeerManualCloseCamera(value == 0 ? true : false);
                callService.setPeerVideoPause(value == 0 ? true : false);
                CallState.getInstance().setPeerCameraOpen(value == 1);
                break;
            case 100:
                // Only bit 2 matters. For example, value 3 sends PEER_SILENCE and sets
                // isPeerSlience, while value 1 cancels the delayed silence task.
                if ((value & 2) != 0) {
                    sendCallEvent(CGSDKClient.CallEvent.PEER_SILENCE);
                    isPeerSlience = true;
                } else {
                    BackgroundExecutor.cancelAll(BACKGROUND_ID_DELAY_SHOW_SILIENCE, true);
                }
                break;
            case 200:
                Utils.debug("CostumeStatusCommand " + value);
                // cmd 200 stops the local camera, marks it manually closed and sends the
                // switch-to-voice event. Any cmd other than 5, 100 and 200 is ignored.
                callService.stopCamera();
                CallState.getInstance().setMyManualCloseCamera(true);
                eventSender.sendLivePeerSwitch2VoiceEvent();
                break;
        }
    }

    @Override
    public void uiClosed() {
        super.uiClosed();
        // After the base uiClosed, callService moves to the waiting-close handler.
        callService.setState(callService.getWaitingCloseHandler());
    }

    /**
     * Set true when cmd 100 arrives with bit 2 set.
     */
    boolean isPeerSlience = false;
    /**
     * Id of the delayed silence task, cancelled in onLeave and by cmd 100 without bit 2.
     */
    private static final String BACKGROUND_ID_DELAY_SHOW_SILIENCE = "delay_show_silience";
}
