/*
 * Handles a user who is on a line in a live room. It forwards received messages and send results
 * to the event sender. Across TCP reconnects it keeps the chat-room link by retrying
 * joinChatRoomByFib, and it reports TCP-down once per outage. Leaving the line, a live_stop
 * notice, an overtime notice naming this user, or being named in hangupOneLine all switch the call
 * service to the watch-living handler. A full hangup instead exits the chat room, and the leave
 * response closes the video with code 2 or 5 depending on the earlier IM hangup result.
 */
package me.torrenor.mobilecg.call.live;

import android.content.Context;
import android.text.TextUtils;

import me.torrenor.mobilecg.actions.LiveVideoActions;
import me.torrenor.mobilecg.actions.interfaces.ILiveVideoActions;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.database.entity.LineVideoHeartSysGenericMessage;
import me.torrenor.mobilecg.util.Utils;

public class StateLineLivingHandler extends AbstractStateHandler {

	/**
	 * Holds the last result passed to liveVideoHangup and is read when the chat-room leave
	 * response arrives. True closes with code 2 and false with code 5. It starts false, so a leave
	 * response with no earlier hangup callback closes with 5.
	 */
	boolean hungUpResult = false;
	ILiveVideoActions liveVideoActions;

	/**
	 * Limits TCP-down reports to one per outage; onTcpConnected clears it so the next drop is
	 * reported again.
	 */
	volatile boolean haveSendDiscoonectTcpStatus = false;

	public static AbstractStateHandler getInstance(Context context) {
		return new StateLineLivingHandler(context);
	}

	public StateLineLivingHandler(Context context) {
		super(context);

		init(context);
	}

	private void init(Context context) {
		liveVideoActions = LiveVideoActions.getInstance(context);

	}

	@Override
	public void onEnter(AbstractStateHandler prev) {
		super.onEnter(prev);

		if (!systemStatus.isTcpConnected()) {
			eventSender.sendTcpStatus(false);
		}
	}

	@Override
	public void onReceiveMessage(GenericMessage message) {
		super.onReceiveMessage(message);

		eventSender.sendLivingMessageEvent(message);
	}

	@Override
	public void doLiveVideoHangup() {
		super.doLiveVideoHangup();

		// The line is exited first; closing the video is left to onLeaveChatRoomResponse after the
		// chat room is exited.
		liveVideoActions.sendExitLineMsg();
		liveVideoActions.exitLineLiving();

		String chatRoomId = LiveState.getInstance().getChatRoomId();
		liveVideoActions.exitChatRoom(chatRoomId);
	}

	@Override
	public void exitLineMicro() {
		super.exitLineMicro();

		liveVideoActions.sendExitLineMsg();
		liveVideoActions.exitLineLiving();

		// Unlike doLiveVideoHangup, the chat room is kept, so the user remains in the room as a
		// watcher.
		callService.setState(callService.getWatchLivingHandler());
		eventSender.sendExitLineEvent();
	}

	@Override
	public void liveVideoHangup(String chatRoomId, byte[] data, boolean result) {
		super.liveVideoHangup(chatRoomId, data, result);
		Utils.debugFormat("CallService liveVideoHangup im hangup success %s", result);
		hungUpResult = result;
	}

	@Override
	public void onLeaveChatRoomResponse(GenericMessage message) {
		super.onLeaveChatRoomResponse(message);
		int result = message.getResult();
		// A failed leave is only logged; the close still proceeds.
		if (result != 0) {
			Utils.debugFormat("CallService onLeaveChatRoomResponse exit chat room fail result : %d", message.getResult());
		}

		if (hungUpResult) {
			closeLiveVideo(2);
		} else {
			closeLiveVideo(5);
		}
	}

	@Override
	public void onReceiveSystemMessage(GenericMessage message) {
		super.onReceiveSystemMessage(message);
		String type = message.getType();
		switch (type) {
			case "live_stop": {
				stopAndBackToWatching();
				break;
			}
			case "linkmic_overtime": {
				handleMicroOvertime(message.getData());
				eventSender.sendLineMicroOvertimeEvent();
				break;
			}
			default:
				break;
		}
	}

	private void handleMicroOvertime(String data) {
		LineVideoHeartSysGenericMessage m = LineVideoHeartSysGenericMessage.fromJson(data);
		// When fromJson yields null the notice is ignored.
		if (m != null) {
			String overTimeId = m.getUserId();
			// The overtime user id is compared against this user's uid; only a match drops this user
			// back to watching.
			if (overTimeId.equals(configHandler.getUid())) {
				stopAndBackToWatching();
			}
		}
	}

	/**
	 * Shared by live_stop and a matching linkmic_overtime notice. The role is set to 1 before the
	 * state switch.
	 */
	private void stopAndBackToWatching() {
		eventSender.sendLiveStopMessage();
		liveVideoActions.sendExitLineMsg();
		liveVideoActions.exitLineLiving();

		LiveState.getInstance().setRole(1);
		callService.setState(callService.getWatchLivingHandler());
	}

	@Override
	public void onSendMessageResponse(GenericMessage message) {
		super.onSendMessageResponse(message);
		eventSender.sendSendResponseEvent(message.getResult(), message.getId());
	}

	@Override
	public void onTcpConnected() {
		super.onTcpConnected();

		// The Fib join is re-initialised after each reconnect; onJoinChatRoomResponse then keeps
		// calling joinChatRoomByFib until a result of 0 arrives.
		liveVideoActions.initJoinChatRoomByFib();
		liveVideoActions.joinChatRoomByFib(LiveState.getInstance().getChatRoomId());

		haveSendDiscoonectTcpStatus = false;
	}

	@Override
	public void onJoinChatRoomResponse(GenericMessage message) {
		super.onJoinChatRoomResponse(message);

		if (message != null && message.getResult() == 0) {
			// Only a successful rejoin reports TCP as up to listeners.
			eventSender.sendTcpStatus(true);
		} else {
			liveVideoActions.joinChatRoomByFib(LiveState.getInstance().getChatRoomId());
		}

	}

	@Override
	public void onTcpDisconnected() {
		super.onTcpDisconnected();

		if (!haveSendDiscoonectTcpStatus) {
			eventSender.sendTcpStatus(false);
			haveSendDiscoonectTcpStatus = true;
		}
	}

	@Override
	public void onLeave(AbstractStateHandler next) {
		super.onLeave(next);
	}

	@Override
	public void hangupOneLine(String userId, int innerId, String stopLinkUserId) {
		super.hangupOneLine(userId, innerId, stopLinkUserId);

		// Only a hangup whose stopLinkUserId equals this user's uid takes this user off the line,
		// and an empty id never matches. No exit-line message is sent on this path, unlike
		// exitLineMicro.
		if (!TextUtils.isEmpty(stopLinkUserId) && stopLinkUserId.equals(configHandler.getUid())) {
			liveVideoActions.exitLineLiving();

			callService.setState(callService.getWatchLivingHandler());

			eventSender.sendExitLineEvent();
		}
	}

	@Override
	public void liveHangup(int errorCode, String roomId, byte[] signal) {
		super.liveHangup(errorCode, roomId, signal);
		doLiveVideoHangup();
	}
}
