/*
 * Handles the state in which a watching user has asked for a line-micro slot in a live room.
 * onEnter writes state 6 and role 6 into the shared LiveState singleton and sends the request, but
 * only while TCP is connected. Rejection, a failed open or a "live_stop" message moves CallService
 * back to the watch-living handler. A media-start callback starts the live call and moves it on to
 * the line-living handler. Each override runs the superclass version first and then adds this
 * state's own work.
 */
package me.torrenor.mobilecg.call.live;

import android.content.Context;

import com.solrofen.im.CallType;
import com.solrofen.im.NetworkType;

import me.torrenor.mobilecg.actions.LiveVideoActions;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Utils;

/**
 * 申请连麦状态处理
 */
public class StateRequestLineMicroHandler extends AbstractStateHandler {

	/**
	 * Makes sure a TCP-disconnected status goes out at most once for this handler instance, since
	 * nothing in this class ever sets it back to false; volatile makes the write visible to
	 * callbacks on other threads.
	 */
	volatile boolean haveSendTcpDisconnectStatus = false;
	private LiveVideoActions liveVideoActions;

	public StateRequestLineMicroHandler(Context context) {
		super(context);
		liveVideoActions = LiveVideoActions.getInstance(context);
	}
	
	/**
	 * Each call builds a new handler, so the flag and fields are never shared between instances.
	 */
	public static AbstractStateHandler getInstance(Context context) {
		return new StateRequestLineMicroHandler(context);
	}

	@Override
	public void requestLineMicro(String liveRoom, int csrc,
			int method, String param, byte[] extraData) {
		super.requestLineMicro(liveRoom, csrc, method, param, extraData);
	}
	
	@Override
	public void onReceiveMessage(GenericMessage genericMessage) {
		super.onReceiveMessage(genericMessage);
		eventSender.sendLivingMessageEvent(genericMessage);
	}
	
	/**
	 * 由其他状态转换到申请连麦状态
	 */
	@Override
	public void onEnter(AbstractStateHandler fromState) {
		super.onEnter(fromState);
		LiveState.getInstance().setState(6);
		LiveState.getInstance().setRole(6);

		// Without a TCP connection no request is sent at all: listeners only get a disconnected
		// status, and the handler stays in this state.
		if (systemStatus.isTcpConnected()) {
			liveVideoActions.requestLineMicro();
		} else {
			eventSender.sendTcpStatus(false);
		}
	}

	@Override
	public void rejectLineMicroRequest() {
		super.rejectLineMicroRequest();
		// After the superclass handles the rejection, control falls back to the watch-living
		// handler, whose onEnter sets the role back to 1.
		CallService.getInstance().setState(
				CallService.getInstance().getWatchLivingHandler());
	}

	/**
	 * 开始连麦
	 */
	@Override
	public void startLineVideo(LiveVideoInfo liveVidoeInfo) {
		super.startLineVideo(liveVidoeInfo);
		// Opening uses the current chat room id and the role set on entry, normally 6.
		boolean result = liveVideoActions.openLineMicro(liveVidoeInfo, LiveState.getInstance().getChatRoomId(), LiveState.getInstance().getRole());
		Utils.debugFormat("CallService StateRequestLineMicroHandler startLineVideo result %s ", result);
		if(!result) {
			// 如果不允许；切回观看者角色
			LiveState.getInstance().setRole(1);
			rejectLineMicroRequest();
		}

	}

	@Override
	public void startLiveCallOverTime(String liveRoom) {
		super.startLiveCallOverTime(liveRoom);
		// A timeout closes with code 4, which differs from the 2 and 5 that liveVideoHangup uses.
		closeLiveVideo(4);
	}
	
	/**
	 * 连麦：请求成功之后，打开连麦功能
	 */
	@Override
	public void sendMediaDataStart(int status, String peerName, CallType callType,
			NetworkType netType, int cpuLevel, int aspect, String peerSdp,
			String peerOS, String voipSdp, int bitRate) {
		super.sendMediaDataStart(status, peerName, callType, netType, cpuLevel,
				aspect, peerSdp, peerOS, voipSdp, bitRate);
		// Cancels the background tasks queued under "start_live_video_over_time", so the timeout
		// path cannot fire once media has started.
		BackgroundExecutor.cancelAll("start_live_video_over_time", false);
		LiveState liveState = LiveState.getInstance();
		int role = liveState.getRole();
		int csrc = liveState.getLiveVideoInfo().getCsrc();
		LiveVideoInfo liveVideoInfo = liveState.getLiveVideoInfo();
		String rtmpServer = "";
		// If there is no LiveVideoInfo, an empty RTMP URL is passed to startLiveCall instead of a
		// server address.
		if (liveVideoInfo != null) {
			// Only the first RTMP server in the array is used.
			rtmpServer = liveVideoInfo.getRtmpServer()[0];
		} else {
			Utils.debugFormat("CallService StateRequestLineMicroHandler sendMediaDataStart LiveVideoInfo \u4e3a\u7a7a");
		}
		
		voipAndroidManager.startLiveCall(role,//role
				true,//isReceiveVideo
				true,//isSendVideo
				bitRate,//bitrate
				peerSdp,//peerSdp
				voipSdp,//voipSdp
				csrc,//csrc
				rtmpServer,//rtmpUrl
                false
		);
		// Orientation 2 gives a rotation offset of 1; any other value, for example 1, gives 0.
		if(LiveState.getInstance().getOrientation() == 2) {
			voipAndroidManager.setVideoCaptureRotationOffset(1);
		} else {
			voipAndroidManager.setVideoCaptureRotationOffset(0);
		}
		// LiveState moves to 7 before control passes to the line-living handler, so that handler
		// sees the updated state.
		liveState.setState(7);
		callService.setState(CallService.getInstance().getLineLivingHandler());
	}
	
	@Override
	public void liveVideoHangup(String liveRoom, byte[] extraData, boolean imSuccess) {
		super.liveVideoHangup(liveRoom, extraData, imSuccess);
		// A successful IM hang-up closes with code 2, and a failed one with code 5.
		if(imSuccess) {
			closeLiveVideo(2);
		} else {
			Utils.debugFormat("CallService liveVideoHangup im hang up fail");
			closeLiveVideo(5);
		}
	}
	
	@Override
	public void doLiveVideoHangup() {
		super.doLiveVideoHangup();
		String roomId = LiveState.getInstance().getChatRoomId();
		liveVideoActions.exitChatRoom(roomId);
		String[] rtmpServer = LiveState.getInstance().getWatchRtmpServer();
		// A null or empty server list still sends the exit event, with an empty string.
		if (rtmpServer != null && rtmpServer.length > 0) {
			eventSender.sendExitWatchLiving(rtmpServer[0]);
		} else {
			eventSender.sendExitWatchLiving("");
		}
		// Unlike the watch handler, which calls closeLiveVideo directly, this path hands the
		// hang-up to the call service with no extra data.
		callService.liveVideoHangup(roomId, null);
	}
	
	@Override
	public void onSendMessageResponse(GenericMessage genericMessage) {
		super.onSendMessageResponse(genericMessage);
		eventSender.sendSendResponseEvent(genericMessage.getResult(), genericMessage.getId());
	}
	
	@Override
	public void onReceiveSystemMessage(GenericMessage genericMessage) {
		super.onReceiveSystemMessage(genericMessage);
		String type = genericMessage.getType();
		// Only "live_stop" is acted on here; the handler is switched back to watching before
		// listeners are told that the live has stopped.
		switch (type) {
		case "live_stop":
			callService.setState(callService.getWatchLivingHandler());
			eventSender.sendLiveStopMessage();
			break;
		}
	}
	
	@Override
	public void onTcpDisconnected() {
		super.onTcpDisconnected();
		if (!haveSendTcpDisconnectStatus) {
			eventSender.sendTcpStatus(false);
			haveSendTcpDisconnectStatus = true; 
		}
	}
	
	@Override
	public void liveHangup(int reason, String callId, byte[] sign) {
		super.liveHangup(reason, callId, sign);
		// A hang-up from the far side goes through the same exit path as a local one.
		doLiveVideoHangup();
	}
}
