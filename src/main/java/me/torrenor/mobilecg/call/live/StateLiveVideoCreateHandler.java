/*
 * Drives the creation of a live broadcast. On entry it records the live-video status and state
 * code 2, and it joins the chat room when TCP is up. A successful join asks the actions object to
 * open the live video, after which the handler waits for sendMediaDataStart. That call cancels the
 * pending start timeout, switches the call service to the living-video handler and starts the VoIP
 * live call with the first RTMP server. A failed chat-room join closes with code 3, a failed open
 * or the start timeout closes with code 4, and a hangup closes with code 2.
 */
package me.torrenor.mobilecg.call.live;

import android.content.Context;
import android.text.TextUtils;

import com.solrofen.im.CallType;
import com.solrofen.im.NetworkType;

import me.torrenor.mobilecg.actions.LiveVideoActions;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.voip.VoipAndroid;

public class StateLiveVideoCreateHandler extends AbstractStateHandler {
	LiveVideoActions liveVideoActions;

	/**
	 * Set once openLiveVideo succeeds; from then on a failed open no longer closes the video, so a
	 * later join response cannot end a broadcast that is already waiting for media.
	 */
	boolean waitMedia = false;

	private volatile boolean haveSendTcpDisconnectStatus = false;

	public static StateLiveVideoCreateHandler getInstance(Context context) {
		return new StateLiveVideoCreateHandler(context);
	}

	private void init(Context context) {
		liveVideoActions = LiveVideoActions.getInstance(context);
	}

	public StateLiveVideoCreateHandler(Context context) {
		super(context);

		init(context);
	}

	@Override
	public void onEnter(AbstractStateHandler prev) {
		super.onEnter(prev);

		CallState.getInstance().setStatus(CallState.Status.LiveVideo);
		LiveState.getInstance().setState(2);

		if (systemStatus.isTcpConnected()) {
			String chatRoomId = LiveState.getInstance().getChatRoomId();
			liveVideoActions.joinChatRoom(chatRoomId);
		} else {
			eventSender.sendTcpStatus(false);
			haveSendTcpDisconnectStatus = true;
		}
	}

	@Override
	public void startLiveCallOverTime(String chatRoomId) {
		super.startLiveCallOverTime(chatRoomId);

		closeLiveVideo(4);
	}

	@Override
	public void sendMediaDataStart(int status, String peerName,
								   CallType callType, NetworkType netType, int cpuLevel,
								   int aspect, String peerSdp, String peerOS,
								   String voipSdp, int bitRate) {
		super.sendMediaDataStart(status, peerName, callType, netType, cpuLevel, aspect, peerSdp, peerOS, voipSdp, bitRate);

		//cancel event start live video over time.
		BackgroundExecutor.cancelAll("start_live_video_over_time", false);

		// The state switch comes before the VoIP call starts; the rest of this method still runs
		// on this instance.
		callService.setState(callService.getLivingVideoHandler());

		LiveState state = LiveState.getInstance();
		int uid = state.getLiveVideoInfo().getCsrc();
		LiveVideoInfo liveVideoInfo = state.getLiveVideoInfo();
		String rtmpUrl = "";
		if (liveVideoInfo != null) {
			String[] urls = liveVideoInfo.getRtmpServer();
			// Only the first RTMP server is used; without live video info the URL stays an empty
			// string.
			rtmpUrl = urls[0];
		}

		voipAndroidManager.setLocalVideo(VoipAndroid.WindowSizeLevel.LARGE, -1);
		// Orientation 1 starts the call with the last flag false and rotation offset 0, and
		// orientation 2 with true and offset 1. Any other value sets the local video but starts no
		// call.
		if (state.getOrientation() == 1) {
			voipAndroidManager.startLiveCall(LiveState.getInstance().getRole(), true, true, bitRate, peerSdp, voipSdp, uid, rtmpUrl, false);

			voipAndroidManager.setVideoCaptureRotationOffset(0);
		} else if (state.getOrientation() == 2) {
			voipAndroidManager.startLiveCall(LiveState.getInstance().getRole(), true, true, bitRate, peerSdp, voipSdp, uid, rtmpUrl, true);
			voipAndroidManager.setVideoCaptureRotationOffset(1);
		}
	}

	@Override
	public void doLiveVideoHangup() {
		super.doLiveVideoHangup();

		String chatRoomId = LiveState.getInstance().getChatRoomId();
		// The chat-room exit and IM hangup are skipped for an empty room id, but the video is
		// closed with code 2 in every case.
		if (!TextUtils.isEmpty(chatRoomId)) {
			liveVideoActions.exitChatRoom(chatRoomId);
			callService.liveVideoHangup(chatRoomId, null);
		}
		closeLiveVideo(2);
	}

	@Override
	public void onJoinChatRoomResponse(GenericMessage message) {
		super.onJoinChatRoomResponse(message);
		handleJoinResponse(message);
	}

	private void handleJoinResponse(GenericMessage message) {
		if (message.getResult() == 0) {
			//1、join成功后再请求多媒体成功
			int role = LiveState.getInstance().getRole();
			String chatRoomId = LiveState.getInstance().getChatRoomId();
			boolean createGroupResult = liveVideoActions.openLiveVideo(role, chatRoomId, LiveState.getInstance().isHorizontal());
			if (createGroupResult) {
				waitMedia = true;
				Utils.debugFormat("CallService handleJoinResponse create and join live room success");
			} else {
				// A failed open only closes the video if no earlier open succeeded.
				if (!waitMedia) {
					Utils.debugFormat("CallService handleJoinResponse create and join live room fail, errorCode is %s, errorInfo is %s",
							message.getErrorCode(), message.getErrorInfo());
					closeLiveVideo(4);
				}
			}
		} else {
			Utils.debugFormat("CallService handleJoinResponse join chat room fail");
			closeLiveVideo(3);
		}
	}

	@Override
	public void onTcpDisconnected() {
		super.onTcpDisconnected();
		// Reports TCP-down at most once for this handler instance.
		if (!haveSendTcpDisconnectStatus) {
			eventSender.sendTcpStatus(false);
			haveSendTcpDisconnectStatus = true;
		}
	}

	@Override
	public void liveHangup(int errorCode, String roomId, byte[] signal) {
		super.liveHangup(errorCode, roomId, signal);

		// A remote hangup runs the same path as a local one: exit the room, hang up, close with
		// code 2.
		doLiveVideoHangup();
	}
}
