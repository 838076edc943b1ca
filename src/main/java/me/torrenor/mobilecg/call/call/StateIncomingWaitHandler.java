/*
 * Runs an incoming call while it waits for the local user to answer, as one state that callService
 * switches between. onEnter marks the shared CallState as Incoming, starts the camera if the
 * activity is not paused, and sends the INCOMING event. A user accept, an auto-accept when the
 * user dials the same peer, a reject, a system call or a closed UI each move callService to
 * another handler. Peer commands reach onCommand and are sent by type to handlers registered in
 * the constructor. Handling of an activity pause waits 500 ms on a named task, so a quick resume
 * can cancel it.
 */
package me.torrenor.mobilecg.call.call;

import android.content.Context;
import android.os.Vibrator;
import android.util.SparseArray;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.events.CallEventInfo;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StateIncomingWaitHandler extends AbstractIncomingStateHandler {

    /**
     * The target argument is ignored, and a new instance is built on every call.
     */
    public static StateIncomingWaitHandler getInstance_(
            Context context, Object target) {
        return new StateIncomingWaitHandler(context);
    }

    public static StateIncomingWaitHandler getInstance_(
            Context context) {
        return getInstance_(context, null);
    }

    /**
     * Runs from the constructor, so the command table is filled before any onCommand can arrive.
     */
    private void init_() {
        afterInject();

    }

    public StateIncomingWaitHandler(Context context) {
        super(context);
        init_();
    }

    Vibrator vibrator;

    /**
     * Maps a peer command type to its handler; only types 7 and 5 are registered.
     */
    private SparseArray<AbstractStateHandler.JsonCommand> commands = new SparseArray<>();

     void afterInject() {
        initOtherSideVideoPause();
        initOtherSideCameraOnOff();


    }

    private void initOtherSideVideoPause() {
        // Type 7: a value of 1 marks the peer's activity active and its camera open, and any other
        // value clears both, for example 0 gives false and false.
        commands.put(7,
                jsonObject -> {
                    int value = jsonUtils.getInt(jsonObject, "value");
                    CallState.getInstance().setPeerActivityActive(value == 1);
                    CallState.getInstance().setPeerCameraOpen(value == 1);
                    Utils.debugFormat("CallService StateIncomingWaitHandler initOtherSideVideoPause " + "setPeerCameraOpen:%s", CallState.getInstance().isPeerCameraOpen());
                });

    }

    private void initOtherSideCameraOnOff() {
        // Type 5: a value of 0 records a manual camera close and pauses peer video, and 1 marks
        // the camera open; any other value, say 2, leaves all three false.
        commands.put(5,
                jsonObject -> {
                    Utils.debugFormat("CallService StateIncomingWaitHandler initOtherSideCameraOnOff");
                    int value = jsonUtils.getInt(jsonObject, "value");
                    CallState.getInstance().setPeerManualCloseCamera(value == 0);
                    callService.setPeerVideoPause(value == 0);
                    CallState.getInstance().setPeerCameraOpen(value == 1);
                    Utils.debugFormat("CallService StateIncomingWaitHandler initOtherSideCameraOnOff setPeerCameraOpen:%s" ,CallState.getInstance().isPeerCameraOpen());
                });

    }

    @Override
    public void onCommand(int type, JSONObject obj) {
        // The value is read here only for the log; each command reads it again from the same
        // object.
        int value = jsonUtils.getInt(obj, "value");
        Utils.debugFormat("CallService type:%d value:%d", type, value);
        // SparseArray.get returns null for unregistered types, so those commands are dropped
        // without effect.
        AbstractStateHandler.JsonCommand cmd = commands.get(type);
        if (cmd != null) {
            try {
                cmd.doCommand(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return "-StateIncomingWait";
    }

    @Override
    public void onSystemCallStart() {
        Utils.debug("CallService onSystemCallStart " + this);
        // A system call rejects the pending call, logs it as answered-not-missed with no unread
        // bump, and goes straight to idle.
        callService.rejectCall();
        sendCallEvent(CGSDKClient.CallEvent.INCOMING_REJECT);
        addCallMessage(buildNormalMessage().setMissed(false).setIncoming(true)
                .setUnReadPlusOne(false));
        callService.setState(callService.getIdleStateHandler());
    }

    @Override
    public void mainStart() {
        Utils.debug("CallService mainStart not handle in " + this);
    }

    @Override
    public void onActivityPause() {
        // delayed so that a quick resume can cancel it
        BackgroundExecutor.execute(() -> onActivityPause_(), "onactivitypuase", 500L, "", BackgroundExecutor.ThreadType.IO);
    }

    void onActivityPause_() {
        Utils.debug("CallService onActivityPause " + this);
        String content = context_.getString(R.string.solrofen_nofity_content_video);
        String title = context_.getString(R.string.solrofen_notify_title_calling);
        notifyUtils.sendTalkingNotification(context_, callService.getPeerId(), title, content);
        callService.stopCamera();
    }

    @Override
    public void onActivityResume() {
        BackgroundExecutor.cancelAll("onactivitypuase", true);
        Utils.debug("CallService onActivityResume " + this);
        notifyUtils.cancelTalkingNotification();
        // Restarts the camera that the delayed pause path may have stopped.
        startCamera();
    }

    @Override
    public void onUserReject() {
        Utils.debug("CallService userRejcet " + this);
        addCallMessage(buildNormalMessage().setMissed(false).setIncoming(true)
                .setUnReadPlusOne(false).setReason(app.getString(R.string.solrofen_call_tip_refuse)));
        sendCallEvent(CGSDKClient.CallEvent.INCOMING_REJECT);
        // Unlike a system call, a user reject records a refusal reason and moves to the
        // waiting-close handler, not idle.
        callService.setState(callService.getWaitingCloseHandler());

    }

    @Override
    public void onUserAccept(String tag) {
        Utils.debug("CallService userAccept " + this);
        // Call info is set up before the event is sent and the state changes.
        callService.initCallingCallInfo(tag);
        sendCallEvent(CGSDKClient.CallEvent.INCOMING_ACCEPT);
        callService.setState(callService.getIncomingWaitConnectHandler());

    }

    @Override
    public void onUserCall(CallEventInfo callEventInfo) {
        Utils.debug("CallService onUserCall " + this);
        // Only a call to the peer who is already ringing counts as accept; a call to anyone else
        // is ignored in this state.
        if (callEventInfo.getFrom().equals(callService.getPeerId())) {
            Utils.debug("CallService you want to call the incoming,auto accept " + this);
            // Game info is set only when CallState reports the local uid as master.
            if (CallState.getInstance().isMaster(configHandler.getUid())) {
                setGameInfo();
            }
            sendCallEvent(CGSDKClient.CallEvent.INCOMING_ACCEPT);

            callService.setState(callService.getIncomingWaitConnectHandler());

            callService.acceptCall();
        }
    }

    @Override
    public void onLeave(AbstractStateHandler next) {
        Utils.debugFormat("CallService StateIncomingWaitHandler onLeave," + "isPeerCameraOpen:%s", CallState.getInstance().isPeerCameraOpen());
    }

    @Override
    public void onEnter(AbstractStateHandler prev) {
        CallState.getInstance().setStatus(CallState.Status.Incoming);
        // When the activity is paused, the camera is not started here; onActivityResume starts it
        // later.
        if (!callService.isActivityPause()) {
            callService.startCamera(getParamsMap());
        }

        sendCallEvent(CGSDKClient.CallEvent.INCOMING);
    }

    @Override
    public void onLiveReady() {

    }

    @Override
    public void onVolumnKeydown() {
        Utils.debug("CallService onVolumnKeydown " + this);
        // Pauses the ringtone only when isSound() is true; key-up resumes it under the same check.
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
    public void uiClosed() {
        super.uiClosed();
        callService.setState(callService.getIdleStateHandler());
    }

    @Override
    public void videoIncoming(int callId, String peerId, byte[] packet) {
        super.videoIncoming(callId, peerId, packet);
        // A second video call that arrives while this one rings gets a busy reply after base
        // handling.
        callService.busyCall();
    }

}
