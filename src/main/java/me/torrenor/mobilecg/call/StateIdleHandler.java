/*
 * Handles call-service events while no call or session is running, and moves each request to its
 * next handler. A placed call goes to the wait-accept handler, group video to the group create or
 * joining handler, and live requests to the create-live or join-living handler. An incoming call
 * goes to incoming-wait unless it is rejected or answered busy. Each path first rebuilds or
 * updates the shared CallState and sets flags on callService, then calls callService.setState.
 * onEnter restores idle audio and camera defaults and applies a deferred VoIP config change, and
 * onLeave announces a call start.
 */
package me.torrenor.mobilecg.call;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import me.torrenor.mobilecg.call.call.StateIncomingWaitHandler;
import me.torrenor.mobilecg.database.entity.ContactType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.events.CallEventInfo;
import me.torrenor.mobilecg.handler.interfaces.VoipComplete;
import me.torrenor.mobilecg.model.CallInfo;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Utils;

public class StateIdleHandler extends AbstractStateHandler {

    /**
     * Parsed from the extra bytes of the latest incoming call.
     */
    public CallInfo callInfo;

    public StateIdleHandler(Context context) {
        super(context);
    }

    /**
     * Builds a new handler on every call; nothing is shared between results.
     */
    public static StateIdleHandler getInstance_(Context context) {
        return new StateIdleHandler(context);
    }

    @Override
    public void videoIncoming(int mode, String id, byte[] extra) {
        Utils.debug("CallService videoIncoming" + this);
        callService.updateNetwork();
        callService.resetCallInfo();
        // Drops any pending background task with the id start_outcoming before the incoming call
        // is handled.
        BackgroundExecutor.cancelAll("start_outcoming", true);
        // Without a logged-in user the call is rejected at once and no incoming CallState is
        // created.
        if (app.isLogout || TextUtils.isEmpty(configHandler.getUid())) {
            callService.rejectCall();
        } else {
            CallState.newInstance(CallState.Status.Incoming);
            // Records whether the call arrived while systemStatus reports the app as not live.
            CallState.getInstance().setIncomingFromBackground(!systemStatus.isAppLive());
            callInfo = getCallInfo(extra);
            CallState.getInstance().setMode(callInfo.getMode());
            CallState.getInstance().setIsCaller(false);
            callService.setFront(true);
            callService.setIncoming(true);
            callService.setPeerId(id);
            CallState.getInstance().setPeerId(id);
            CallState.getInstance().setStatus(CallState.Status.Incoming);
            app.isNewLive = true;
            // The contact is stored only if callInfo's id equals the peer id just set, because
            // getContactInfo checks CallState's peer id.
            getContactInfo(callInfo.getId());
            sendCallInfo(extra);
            // Bit flags for the status command: 1 when a system phone call is active, 2 when
            // isSound() is false; both together give 3, neither gives 0.
            int params = 0;
            if (callService.isSystemCall()) {
                params |= 1;
            }
            boolean needTipSound = !isSound();
            if (needTipSound) {
                params |= 2;
            }
            sendStatusCommand(100, params);
            boolean isSystemCall = callService.isSystemCall();
            // During a system phone call the incoming call is answered busy and recorded as a
            // missed, unread call instead of moving to the incoming-wait state; the state is idle again.
            if (isSystemCall) {
                callService.busyCall();
                addCallMessage(buildNormalMessage().setMissed(true).setIncoming(true).setUnReadPlusOne(true));
                sendCallEvent(CGSDKClient.CallEvent.MISSED_CALL, callInfo, null, null);
                CallState.newInstance(CallState.Status.Idle);
            } else {
                callService.setState(callService.getIncomingWaitHandler());
            }
        }
    }

    /**
     * Rebuilds CallState as Calling with the mode and caller flag before doUserCall sets the peer.
     */
    @Override
    public void onUserCall(CallEventInfo callEventInfo) {
        callService.updateNetwork();
        Utils.debugFormat("CallService onUserCall to:%s %s", callEventInfo.getFrom(), this.toString());
        CallState.newInstance(CallState.Status.Calling);
        CallState.getInstance().setMode(callEventInfo.getMode());
        CallState.getInstance().setIsCaller(true);
        doUserCall(callEventInfo);
    }

    private void doUserCall(CallEventInfo callEventInfo) {
        callService.resetCallInfo();
        // The peer id must be on CallState before getContactInfo, which stores the contact only
        // for the current peer; setLastCallContact then reads that contact.
        CallState.getInstance().setPeerId(callEventInfo.getFrom());
        callService.setIncoming(false);
        callService.setFront(true);
        callService.setPeerId(callEventInfo.getFrom());
        getContactInfo(callEventInfo.getFrom());
        callService.setLastCallContact(CallState.getInstance().getContactInfo());
        callService.initCallingCallInfo(callEventInfo.getExtra());
        // The handler switches to wait-accept before the call is placed.
        callService.setState(callService.getCallWaitAcceptHandler());
        callService.call(callEventInfo.getFrom(), callEventInfo);
    }

    /**
     * Looks the user up through userHandler as a stranger contact and attaches it to CallState
     * only when id is the current peer; a null id is only logged.
     */
    public void getContactInfo(String id) {
        if (id == null)
            Utils.debug("StateIdleHanlder getContactInfo uid null");
        else {
            DuduContact contact = userHandler.getUserInfo(id, true, ContactType.STRANGER);
            if (id.equals(CallState.getInstance().getPeerId()))
                CallState.getInstance().setContactInfo(contact);
        }
    }

    @Override
    public void onLiveSwitch() {
        super.onLiveSwitch();
        eventSender.sendCloseLiveEvent();
    }

    /**
     * No action in the idle state.
     */
    @Override
    public void onLiveReady() {
    }


    /**
     * Every entry starts a fresh idle CallState and sends the call-end event, whose flag is true
     * only when the previous handler was the incoming-wait one.
     */
    @Override
    public void onEnter(AbstractStateHandler prevState) {
        callService.clearLastFrames();
        CallState.newInstance(CallState.Status.Idle);
        eventSender.sendCallEnd(prevState instanceof StateIncomingWaitHandler);
        // Restores audio defaults: unmuted, no proximity power lock, speaker routing off and the
        // stored loudspeaker setting set to true.
        callService.setMute(false);
        app.onProximityChangedNeedPowerLock(false);
        speakerHandler.changeSpeaker(false);
        configHandler.setIsLoudSpeaker(true);
        // When the front camera is not in use, beauty filtering and the video encoder are set up
        // again after switching to it.
        if (!callService.isFront()) {
            initBeauty();
            callService.setFront(true);
            initOrResetVideoEncoder();
        }
        systemStatus.resetLastFrame();

        // The flag is cleared after updateConfig even if that failed, so a change made during a
        // call is applied once here.
        if (callService.isVoipConfigChanged()) {//非音视频过程中更新配置
            updateConfig();
            callService.setVoipConfigChanged(false);
        }
        callService.reset();
    }



    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    private boolean needCloseCameraWhenExit() {
        if (CGSDKClientImpl.getInternalInstance().getUiLogicHandler() == null)
            return true;
        Class<? extends Activity> chatAcitivtyClass = CGSDKClientImpl.getInternalInstance().getUiLogicHandler().getActivityForChat();

        if (app.isActivityActive(chatAcitivtyClass) && (app.isChating() || app.isChattingGroup()) && systemStatus.isShowVideoPreview()) {
            return false;
        }
        return true;
    }

    /**
     * Idle-to-idle transitions keep the frame state and send no call-start event.
     */
    @Override
    public void onLeave(AbstractStateHandler nextState) {
        if (!(nextState instanceof StateIdleHandler)) {
            systemStatus.resetLastFrame();
            callService.setHasFirstFrame(false);
            eventSender.sendCallStartEvent();
        }
    }



    /**
     * With no call running the config is applied at once, then true is returned.
     */
    @Override
    public boolean onVoipConfigChanged() {
        updateConfig();
        return true;
    }

    private void updateConfig() {
        Utils.debug("CallService update voip config");
        // Nothing happens when Utils.isNull reports no stored config.
        String config = configHandler.getUpdateConfig();
        if(!Utils.isNull(config)){
            Utils.debug("CallService voip config:" + config);
            try {
                voipAndroidManager.updateVoipConfig(config);
                // An active camera is stopped and restarted from the completion callback so it
                // runs under the new config; on a stop error startCamera is not called.
                if (cameraHandler.isActive()) {
                    cameraHandler.stopCamera(new VoipComplete() {
                        @Override
                        public void onComplete() {
                            startCamera();
                        }

                        @Override
                        public void onError(int errorCode) {

                        }
                    });
                }
            } catch (Exception e) {
                // Failures are logged and swallowed, so callers such as onEnter carry on normally.
                Utils.debug("CallService voip config fail:" + e.getMessage());
            }
        }
    }

    /**
     * The config is also applied once at startup.
     */
    @Override
    public void onStartup() {
        updateConfig();
    }

    /**
     * Entering a game starts the camera even while idle.
     */
    @Override
    public void onGameEnter() {
        startCamera();
    }

    @Override
    public void onGameLeave() {
        Utils.debug("CallService onGameLeave " + this);
    }

    /**
     * Rebuilds CallState as GroupCalling and marks this side as both starter and joiner;
     * oldRoomRoot becomes the audit-on-create flag before moving to the group-create handler.
     */
    @Override
    public void startGroupVideo(String groupId, String streamName, int seq, boolean oldRoomRoot) {
        CallState.newInstance(CallState.Status.GroupCalling);
        CallState.getInstance().setPeerId(groupId);
        callService.setCallingGroupId(groupId);
        callService.setContactInnerId(seq);
        callService.setCallingGroupRegion(streamName);
        callService.setIsStartVideoGroup(true);
        callService.setIsJoinGroupVideo(true);
        callService.setNeedAuditOnCreate(oldRoomRoot);
        callService.setIncoming(false);
        callService.setFront(true);
        callService.setState(callService.getGroupCreateHandler());
    }

    /**
     * Unlike startGroupVideo, the existing CallState is updated rather than rebuilt;
     * isJoinGroupVideo set to true separates joining from watching.
     */
    @Override
    public void joinGroupVideo(String uid, int contactSeq) {
        super.joinGroupVideo(uid, contactSeq);
        CallState.getInstance().setStatus(CallState.Status.GroupCalling);
        callService.setCallingGroupId(uid);
        callService.setContactInnerId(contactSeq);
        callService.setIsStartVideoGroup(false);
        callService.setIsJoinGroupVideo(true);
        callService.setState(callService.getGroupJoiningHandler());
    }

    /**
     * Same path as joining except isJoinGroupVideo is false; both go to the group-joining handler.
     */
    @Override
    public void watchGroupVideo(String uid, int contactSeq) {
        super.watchGroupVideo(uid, contactSeq);
        CallState.getInstance().setStatus(CallState.Status.GroupCalling);
        callService.setCallingGroupId(uid);
        callService.setContactInnerId(contactSeq);
        callService.setIsStartVideoGroup(false);
        callService.setIsJoinGroupVideo(false);
        callService.setState(callService.getGroupJoiningHandler());
    }

    @Override
    public String toString() {
        return "-StateIdle";
    }

    @Override
    public void onCameraStatusChanged(boolean toUp, boolean toSend) {
        // IDLE 状态时，不应该有此方法的回调方法
        Utils.debug("CallService - noop onCameraStatusChanged:" + toUp + " " + this);
    }

    /**
     * The superclass work runs before the switch to the create-live handler.
     */
    @Override
    public void startLiveVideoCall() {
        super.startLiveVideoCall();
        callService.setState(callService.getCreateLiveHandler());
    }

    @Override
    public void joinLiveVideo(String id) {
        super.joinLiveVideo(id);
        callService.setState(callService.getJoinLivingHandler());
    }
}
