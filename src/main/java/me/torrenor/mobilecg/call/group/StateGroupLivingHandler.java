/*
 * Drives the call state while the user is inside a live group video call, on top of the one-to-one
 * living-state behaviour it inherits. On entry it sets the shared CallState, starts the live call
 * and encoder, and adapts to 2G on either side. It then polls the server for room info in the
 * background. If TCP drops it sends HTTP heartbeats every 5 seconds until TCP returns or the state
 * is left. Role changes between actor (1) and watcher (2) are requested through groupVideoActions,
 * applied in changeContactRoleResp_, and remembered in currentRole; onLeave cancels both
 * background loops and resets CallState to Idle.
 */
package me.torrenor.mobilecg.call.group;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solrofen.im.NetworkType;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.GroupVideoActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupVideoActions;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.StateIdleHandler;
import me.torrenor.mobilecg.call.call.StateLivingHandler;
import me.torrenor.mobilecg.constant.GroupVideoInfo;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.handler.GroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.interfaces.IAudioWindCallback;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.CallEventQueue;
import me.torrenor.mobilecg.util.GroupCacheManager;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IGroupCacheManager;
import me.torrenor.mobilecg.viewinterfaces.IGroupVideoView;

import org.json.JSONException;
import org.json.JSONObject;

public class StateGroupLivingHandler extends StateLivingHandler implements
		IAudioWindCallback,IGroupVideoView {

	/**
	 * Estimated wind loudness from audioDB; only moves above 0 while isWind is set, and is gated
	 * by audioIsWind on one device model.
	 */
	private int volume = 0;
	private boolean isWind;

	/**
	 * Guards the HTTP heartbeat loop: set once by startSendHeartBeatViaHttp, cleared by
	 * onTcpConnected and onLeave so the next pass stops rescheduling.
	 */
	private boolean sendHeartBeatRunning = false;
	/**
	 * Task tags let BackgroundExecutor.cancelAll stop every pending run of each loop at once.
	 */
	private static final String SEND_HEART_BEAT_VIA_HTTP = "thread_send_beat_heart_via_http";
	private static final String READ_GROUP_INFO_PERIOD = "thread_read_group_info_period";
	/**
	 * Counts group-info reads; readGroupInfoPeriod_ makes no request once it passes 3, and
	 * onTcpConnected resets it to 0.
	 */
	private int readGroupInfoTryTimes = 0;
	/**
	 * Role last confirmed by a successful role change: 1 actor, 2 watcher, -1 none yet. Join and
	 * watch skip the request when already in the target role.
	 */
	private int currentRole = -1;


	IGroupCacheManager groupCacheManager;
	IGroupVideoActions groupVideoActions;
	IGroupVideoContactsHandler groupVideoContactsHandler;
	INetHandler netHandler;

	public StateGroupLivingHandler(Context context) {
		super(context);
		init_();
	}

	/**
	 * Returns a new handler on every call, so no field state is shared between instances.
	 */
	public static StateGroupLivingHandler getInstance_(Context context) {
		return new StateGroupLivingHandler(context);
	}


	private void init_() {
		groupCacheManager = GroupCacheManager.getInstance_(context_);
		groupVideoContactsHandler = GroupVideoContactsHandler.getInstance_();
		netHandler = NetHandler.getInstance_(context_);
		// The plain handler is replaced by the object NetHandlerRetryInvocationHandler.newInstance
		// returns, so every later heartbeat and info request goes through that wrapper.
		netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);

        afterInject();
	}

    protected void afterInject() {
        // Created here rather than in a field initializer because it takes this as its view
        // callback for the role-change responses.
        groupVideoActions = GroupVideoActions.getInstance_(context_, this);
		// Drops the inherited entry for command 7 from the shared command map, so onCommand no
		// longer finds a handler for it here; command 17 is added next.
		commands.remove(7);
		initGroupVideoCostumeCommand();
        initSlideSceneCommand();
    }

	@Override
	public void onEnter(AbstractStateHandler prev) {
		// Repeated at the end of onEnter, so the big view is off once entry finishes.
		CallState.getInstance().setShowMeInBig(false);
		CallState.getInstance().setStatus(CallState.Status.GroupLiving);
		CallState.getInstance().setPeerId(systemStatus.getChattingGroup());
		sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.LIVING);

		// On local 2G the call drops to voice-only, and stateChanged publishes that before the
		// live call starts.
		if (networkUtils.is2GNetWork()) {
			Utils.debug("CallService is 2G network");
            CallState.getInstance().setVideoCall(false);
			stateChanged();
		}
		cameraHandler.addAudioListenser(this);
		callService.setMute(false);
		callService.setIsSpeedLow(false);
		callService.setPeerVideoPause(!CallState.getInstance().isPeerCameraOpen());
		Utils.debug("CallService startLiveCall : " + callService.getPeerNetworkType());

		callService.startLiveCall();

		initBeauty();

		if (callService.getPeerNetworkType() != NetworkType.NETWORK_2G) {
			Utils.debug("CallService startDecode thread");
		}

		callService.setFront(true);
		initOrResetVideoEncoder();

		// The tip appears only when the peer alone is on 2G; when we are on 2G too, the 2G event
		// below is the only signal.
		if (callService.getPeerNetworkType() == NetworkType.NETWORK_2G
				&& !networkUtils.is2GNetWork()) {
			showOther2GNetworkTips();
		}

		if (networkUtils.is2GNetWork()
				|| callService.getPeerNetworkType() == NetworkType.NETWORK_2G)
			sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.LIVING_NETWORK_2G);

		Utils.debug("CallService proximity hold " + app.getPowerLock().isHeld());
		CallState.getInstance().setShowMeInBig(false);
		// Starts the first group-info read; later reads are scheduled from readGroupInfoPeriod_
		// itself.
		readGroupInfoPeriod();
	}

    @Override
	public void videoIncoming(int seq, String proportion, byte[] mark) {
		super.videoIncoming(seq, proportion, mark);
        // Runs after the base handling, since this state is already busy with a group call.
        callService.busyCall();
	}

	@Override
	public void onLeave(AbstractStateHandler next) {
		// The camera is stopped only when going to Idle; other next states keep it running.
		if (next instanceof StateIdleHandler) {
			cameraHandler.stopCamera(null);
		}

		sendHeartBeatRunning = false;
		// Clearing the flag first stops an in-flight heartbeat from rescheduling itself after the
		// cancel.
		BackgroundExecutor.cancelAll(SEND_HEART_BEAT_VIA_HTTP,true);
		BackgroundExecutor.cancelAll(READ_GROUP_INFO_PERIOD,true);
		cameraHandler.removeAudioListener(this);
		voipAndroidManager.stopCall();
		callService.stopLivingCall();
		// Restores face beauty to the saved setting, undoing the rear-camera override from
		// switchCamera_.
		cameraHandler.switchFaceBeauty(configHandler
                .isFaceBeautyEnable());
		CallState.getInstance().setVideoCall(true);
		voipAndroidManager.unmuteSpeaker();

		CallState.getInstance().setStatus(CallState.Status.Idle);
        CallState.getInstance().setPeerId(null);
	}

	void showOther2GNetworkTips() {
		UiThreadExecutor.runTask(() -> showOther2GNetworkTips_());
	}

	void showOther2GNetworkTips_() {
        // 应用没有处于后台时，显示对方网络为2G的提示
        boolean inForeground = !MainApp.wasInBackground;
        if (inForeground) {
            String msg = app
                    .getString(R.string.solrofen_tips_other_is_2g);
            toastUtils.toastCostumeUp(msg);
        }
	}

	@Override
	public void switchCamera() {
		UiThreadExecutor.runTask(() -> switchCamera_());
	}

	void switchCamera_() {
		// Toggles the lens first, so the checks below read the new side; beauty follows the
		// setting only on the front camera and is forced off on the back.
		callService.setFront(!callService.isFront());
        if (callService.isFront()) {
            isBeautyOn = configHandler.isFaceBeautyEnable();
        } else {
            isBeautyOn = false;
        }
		cameraHandler.switchFaceBeauty(isBeautyOn);
		voipAndroidManager.switchCameraFrontBack(callService.isFront());
	}

	@Override
	public void switchCameraWithoutFullscreen() {
		switchCamera();
	}

	@Override
	public void groupHangup(int callId, String groupId, byte[] reason) {
		Utils.debug("CallService groupHangup " + callId);
		// The remote hang-up is reported before the switch to Idle, because onLeave clears the
		// peer id.
		sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.HUNG_UP_FROM_LIVING,groupId);
        callService.setState(callService.getIdleStateHandler());
		notifyUtils.cancelTalkingNotification();
	}

	@Override
	public void finishGroupCall() {
		super.finishGroupCall();
		sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.HANG_UP);
		// Reads the peer id (the group) before the state change, because onLeave sets it to null.
		groupVideoContactsHandler.clearAllMembers(CallState.getInstance().getPeerId());
        callService.setState(callService.getIdleStateHandler());
		callService.cancelCall();
	}

	@Override
	public void onCameraStatusChanged(boolean success, boolean stoped) {
	}

	@Override
	public void onActivityPause() {
		Utils.debug("CallService onActivityPause " + this);
		String content = context_.getString(R.string.solrofen_nofity_content_video);
        String title = context_.getString(R.string.solrofen_notify_title_talking);
        notifyUtils.sendTalkingNotification(context_,callService.getPeerId(),title,content);
		// If the user closed the camera by hand it is already off, so the encoder and camera are
		// left untouched.
		if (!CallState.getInstance().isMyManualCloseCamera()) {
			activeVideoEncoder(false);
			callService.stopCamera();
		}
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// Only acts when a pause was recorded; otherwise a resume without a pause would restart
		// the camera.
		if (callService.isActivityPause()) {
            Utils.debug("CallService onActivityResume " + this);

			if (!CallState.getInstance().isMyManualCloseCamera()) {
				startCamera();
				activeVideoEncoder(needActiveVideo(true));
			}
			isSystemCall = false;
		}
	}

	public boolean needActiveVideo(boolean firstCheck) {
        // True only when firstCheck holds, this side did not pick up, there is no system call and
        // neither side is on 2G; e.g. peer on 2G gives false, so resume restarts the camera
        // without activating video.
        boolean needActiveVideo = firstCheck && !CallState.getInstance().isMyPickup()
				&& !callService.isSystemCall()
				&& callService.getOtherSizeNetwork() != NetworkType.NETWORK_2G
				&& !networkUtils.is2GNetWork();
		Utils.debug("CallService needActiveVideo: " + needActiveVideo
                + " otherSize network" + callService.getOtherSizeNetwork() + " network:" + networkUtils.is2GNetWork());
		return needActiveVideo;
	}

    @Override
    public void audioIsWind(boolean isWind) {
		if (isWind) {
			// On this one model a wind report is ignored while volume is below 1, so isWind keeps
			// its old value.
			boolean isMX3 = device.getDeviceModel().equals(
                    app.getString(R.string.meizu_mx3));
			if (volume < 1 && isMX3) {
				return;
			}
		}
		this.isWind = isWind;
    }

	@Override
	public void audioDB(int db) {
		if (isWind) {
			// Maps decibels to a small integer: db 20 gives 0.002 * 1.371^10 ≈ 0.047, truncated to
			// 0. It takes |db - 10| ≥ 20 (1.371^20 ≈ 550, giving 1) to reach 1.
			volume = (int) (0.002 * Math.pow(1.371, Math.abs(db - 10)));
		} else {
			volume = 0;
		}
	}

	@Override
	public void audioNotification(int status) {
	}

	@Override
	public void onCommand(int cmd, JSONObject oData) {
		super.onCommand(cmd, oData);

		// Looks up this handler's entry after the base class has handled the command; a
		// JSONException from a handler is printed and dropped.
		JsonCommand cmds = commands.get(cmd);
		if (cmds != null) {
			try {
				cmds.doCommand(oData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initGroupVideoCostumeCommand() {
		// Command 17 carries one group's video status. It is rebroadcast only when groupId matches
		// the current call, and the video-pause and costume flags come from status through
		// GroupVideoInfo.
		commands.put(17, oData -> {
            String groupId = jsonUtils.getString(oData, "groupId");
            String costume = jsonUtils.getString(oData, "costume");
            int status = jsonUtils.getInt(oData, "status");
            String roomId = jsonUtils.getString(oData, "roomId");
            int seqId = jsonUtils.getInt(oData, "seq");
            if (groupId.equals(callService.getCallingGroupId())) {
                Intent videoCallInfo = createBaseGroupVideoIntent("group_video_call_info",roomId,groupId,seqId);
                videoCallInfo.putExtra("costume_in_use", costume);
                videoCallInfo.putExtra("video_pause", !GroupVideoInfo.isVideoEnable(status));
                videoCallInfo.putExtra("costume_status", GroupVideoInfo.isCostumeEnable(status));
                LocalBroadcastManager.getInstance(app).sendBroadcast(videoCallInfo);
            }
        });
	}


	/**
	 * Common extras for local group-video broadcasts: group id, sequence number and room id under
	 * fixed keys.
	 */
	private Intent createBaseGroupVideoIntent(String action,String roomId,String groupId,int seq) {
		Intent videoCallInfo = new Intent(action);
		videoCallInfo.putExtra("group_id", groupId);
		videoCallInfo.putExtra("seq", seq);
		videoCallInfo.putExtra("room_id", roomId);
		return videoCallInfo;
	}

	@Override
	public void createGroupVideoResp(int code, CreateGroupVideoResult groupVideo) {
	}

	@Override
	public void getGroupVideoInfoResp(DuduGroup group,GroupVideoResult result,int code) {
	}

	@Override
	public void changeContactRoleResp(GroupVideoResult result,int status,int oldRole,int role) {
	}

	@Override
	public void changeContactRoleResp(GroupVideoResult result,int status,int role) {
		// Queued on CallEventQueue with an empty tag and true, so the response is applied from the
		// event queue, not from the caller.
		CallEventQueue.getInstance().addTask(
                () -> changeContactRoleResp_(result,status,role),
                "", true);
	}



	private void changeContactRoleResp_(GroupVideoResult result,int status,int role) {
        CGSDKClient.GroupVideoEvent event;
        // 2000 is the only status treated as success; any other status sends a fail event and
        // returns the call to Idle.
        if (status == 2000) {
            // Saved before the branch so later join/watch requests see the new role.
            currentRole = role;
            callService.setGroupVideoInfo(result);
            IGroupVideoContactsHandler groupVideoContactsHandler = GroupVideoContactsHandler.getInstance_();
            DuduGroupContact contact = dbHandler.getGroupContact(callService.getCallingGroupId(), configHandler.getUid());
            // Role 1 turns on encoding, sending and camera and moves this user from watchers to
            // actors; any other role makes the user receive-only with the camera off and moves
            // them the other way.
            if (role == 1) {
				event = CGSDKClient.GroupVideoEvent.JOIN_SUCCESS;
				activeVideoEncoder(true);
				voipAndroidManager.setReceiveOnly(false);
				cameraHandler.startCamera(null, false,false);
				groupVideoContactsHandler.removeOneWatcher(contact);
				groupVideoContactsHandler.addOneActor(contact);
            } else {
                event = CGSDKClient.GroupVideoEvent.WATCH_SUCCESS;
				//disable voice
				voipAndroidManager.setReceiveOnly(true);
				//disable camera
				cameraHandler.stopCamera(null);
				groupVideoContactsHandler.removeOneActor(contact);
				groupVideoContactsHandler.addOneWatcher(contact);
            }
			// Both lists are then rebuilt from the server result, after the local move of this
			// user.
			groupVideoContactsHandler.refreshParticipants(result);
			groupVideoContactsHandler.refreshWatchers(result);
		} else {
            if (role == 1) {
                event = CGSDKClient.GroupVideoEvent.JOIN_FAIL;
            } else {
                event = CGSDKClient.GroupVideoEvent.WATCH_FAIL;
            }
        }
		// The event carries the raw status, so listeners see the server code on success and on
		// failure.
		event.setCode(status);
		sendGroupVideoEvent(event);
        if (status != 2000) {
            callService.setState(callService.getIdleStateHandler());
        }
	}


	@Override
	public void onTcpDisconnected() {
		super.onTcpDisconnected();
		Utils.debug("CallService onTcpDisconnected startSendHeartBeatViaHttp");
		// Starts the heartbeat loop at most once, even if disconnect is reported repeatedly.
		startSendHeartBeatViaHttp();
	}


	private void startSendHeartBeatViaHttp() {
		if (!sendHeartBeatRunning) {
			sendHeartBeatRunning = true;
			beginSendHeartBeatViaHttp();
		}
	}

	void beginSendHeartBeatViaHttp() {
		// Each pass waits 5 seconds, so heartbeats go out roughly every 5 s while the flag stays
		// set.
		int seconds = 5;
		BackgroundExecutor.execute(()-> beginSendHeartBeatViaHttp_(),
				SEND_HEART_BEAT_VIA_HTTP,seconds * 1000L,"",BackgroundExecutor.ThreadType.NETWORK);
	}

	void beginSendHeartBeatViaHttp_() {
		Utils.debug("CallService sendHeartBeatViaHttp");
		netHandler.sendGroupVideoHeartBeat(CallState.getInstance().getPeerId(),
				CallState.getInstance().getRoomId());
		// Rescheduled only after the send returns, so passes never overlap; a cleared flag ends
		// the loop after the current send.
		if (sendHeartBeatRunning) {
			beginSendHeartBeatViaHttp();
		}
	}

	@Override
	public void onTcpConnected() {
		super.onTcpConnected();
		Utils.debug("CallService onTcpConnected stopSendHeartBeatViaHttp");
		sendHeartBeatRunning = false;
		BackgroundExecutor.cancelAll(SEND_HEART_BEAT_VIA_HTTP,true);
		// A fresh connection grants the info poll a new set of 3 attempts.
		readGroupInfoTryTimes = 0;
		readGroupInfoPeriod();
	}

	@Override
	public void onEarPhoneStateChange(boolean isEar) {
		Utils.debugFormat("CallService onE   arPhoneStateChange state:%s ",isEar,toString());
	}

	@Override
	public String toString() {
		return "-StateGroupLiving";
	}

	void delayReadGroupInfo(){
		// Tagged so onLeave can cancel a pending delayed read.
		BackgroundExecutor.execute(() -> readGroupInfoPeriod(),
				READ_GROUP_INFO_PERIOD, 3000L, "", BackgroundExecutor.ThreadType.NETWORK);
	}

	void readGroupInfoPeriod(){
		BackgroundExecutor.execute(()-> readGroupInfoPeriod_(), BackgroundExecutor.ThreadType.NETWORK);
	}

	void readGroupInfoPeriod_(){
		Utils.debug("CallService group readGroupInfoPeriod ");
		readGroupInfoTryTimes++;
		// Attempts 1 to 3 send a request; from the 4th call on nothing is sent or scheduled.
		if(readGroupInfoTryTimes <= 3) {
			CreateGroupVideoResult roomResult = netHandler.postForGetGroupVideoInfoResult(
                    callService.getCallGroupRegion(),
                    callService.getCallingGroupId(),
                    callService.getGroupVideoInfo().getRoomId());
			CreateGroupVideoResult result = roomResult;
			boolean isTryAgain = true;
			if (result != null) {
                List<MemberInfo> memberList = new ArrayList<>();
				GroupVideoResult groupVideoResult = result.getGroupVideoResult();
				if(groupVideoResult != null && groupVideoResult.getParticipant() != null) {
					isTryAgain = false;
					for (String innerId : groupVideoResult.getParticipant()) {
						// Participants not found in the local group table are left out, so the
						// member count logged below can be smaller than the participant count.
						DuduGroupContact groupMember = dbHandler.getGroupContact(callService.getCallingGroupId(), innerId);
						if(groupMember != null){
							MemberInfo member = new MemberInfo(groupMember.getInnerId(), innerId.equals(
                                    configHandler.getUid()));
                            memberList.add(member);
                        }
					}
					int participantSize = groupVideoResult.getParticipant() == null?0:groupVideoResult.getParticipant().length;
					Utils.debugFormat("CallService group readGroupInfoPeriod members: %d,watchers:%d",memberList.size(),participantSize);
					CGSDKClient.GroupVideoListener listener = CGSDKClientImpl.getInternalInstance()
							.getGroupVideoListener();
					if (listener != null) {
						listener.onVideoInfoUpdate(callService.getCallingGroupId(),groupVideoResult,memberList);
					}
					IGroupVideoContactsHandler groupVideoContactsHandler = GroupVideoContactsHandler.getInstance_();
					groupVideoContactsHandler.refreshWatchers(groupVideoResult);
				}
				delayReadGroupInfo();
			}
			if(isTryAgain && readGroupInfoTryTimes < 3){
				delayReadGroupInfo();
			}
		}
	}

	@Override
	public void joinGroupVideo(String groupId,int sqe) {
		super.joinGroupVideo(groupId,sqe);
		// A successful role change sets currentRole, so a repeat join while already an actor sends
		// nothing.
		if(currentRole == 1){
			Utils.debug("CallService already is actor");
		}else{
			DuduGroup group = groupCacheManager.getDuduGroup(groupId);
			// A missing group is only logged; JOINING is still sent and the request goes out with
			// the null value.
			if(group == null){
				Utils.debug("CallService join groupVideo fail because cannot find duduGroup");
			}
			sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.JOINING);
			groupVideoActions.changeContactRole(group,1);
		}
	}

	@Override
	public void watchGroupVideo(String groupId,int sqe) {
		super.watchGroupVideo(groupId,sqe);
		// Mirrors joinGroupVideo with role 2 and the WATCHING event.
		if(currentRole == 2){
			Utils.debug("CallService already is watcher");
		}else{
			DuduGroup group = groupCacheManager.getDuduGroup(groupId);
			if(group == null){
				Utils.debug("CallService watch groupVideo fail because cannot find duduGroup");
			}
			sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.WATCHING);
			groupVideoActions.changeContactRole(group,2);
		}
	}



}
