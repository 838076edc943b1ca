/*
 * Drives a viewer's entry into a live broadcast. On entry it records the live-video status and
 * state code 4, then joins the chat room if TCP is up or reports the disconnection otherwise. A
 * successful join-chat-room response sends the post-join message and tries to join the live room.
 * Success there hands control to the call service's watch-living handler, while a failed chat-room
 * join closes the live video with code 3. Received messages and send results go to the event
 * sender, and a hangup leaves the chat room so that the leave response closes the session.
 */
package me.torrenor.mobilecg.call.live;

import android.content.Context;

import com.solrofen.im.generic.MessageHead;

import java.util.Map;

import me.torrenor.mobilecg.actions.LiveVideoActions;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.util.Utils;

public class StateJoinLivingHandler extends AbstractStateHandler {

	LiveVideoActions liveVideoActions;

	/**
	 * Records that the TCP-down status was already reported, so onEnter and later
	 * onTcpDisconnected calls emit it at most once for this handler instance.
	 */
	private volatile boolean haveSendTcpDisconnectStatus = false;

	@Override
	public String toString() {
		return "StateJoinLivingHandler";
	}

	private void init(Context context) {
		liveVideoActions = LiveVideoActions.getInstance(context);
	}

	public StateJoinLivingHandler(Context context) {
		super(context);

		init(context);
	}

	@Override
	public void onEnter(AbstractStateHandler prev) {
		super.onEnter(prev);

		CallState.getInstance().setStatus(CallState.Status.LiveVideo);
		LiveState.getInstance().setState(4);

		// Joining needs a live connection; when TCP is down the join is retried from
		// onTcpConnected, which reads the same chat room id.
		if (systemStatus.isTcpConnected()) {
			String chatRoomId = LiveState.getInstance().getChatRoomId();
			liveVideoActions.joinChatRoom(chatRoomId);
		} else {
			eventSender.sendTcpStatus(false);
			haveSendTcpDisconnectStatus = true;
		}
	}

	@Override
	public void onJoinChatRoomResponse(GenericMessage message) {
		super.onJoinChatRoomResponse(message);
		handleJoinResponse(message);
	}

	@Override
	public void onSendMessageResponse(GenericMessage message) {
		super.onSendMessageResponse(message);
		handleSendResponse(message);
	}

	@Override
	public void onReceiveMessage(GenericMessage message) {
		super.onReceiveMessage(message);
		handleReceiveMessage(message);
	}

	@Override
	public void liveAccept(int errorCode, String roomId, byte[] signal) {
		super.liveAccept(errorCode, roomId, signal);
	}

	private void handleReceiveMessage(GenericMessage message) {
		eventSender.sendLivingMessageEvent(message);
	}

	private void handleSendResponse(GenericMessage message) {
		eventSender.sendSendResponseEvent(message.getResult(), message.getId());
	}

	private void handleJoinResponse(GenericMessage message) {
		// A null message or any nonzero result counts as a failed join.
		if (message != null && message.getResult() == 0) {
			liveVideoActions.sendAfterJoinMessage();
			doJoinLiveRoom();
		} else {
			closeLiveVideo(3);
		}
	}

	/**
	 * Reached both from a successful chat-room join and from a live_start notice. The boolean from
	 * joinLiveRoom is reported to listeners either way, and only true moves the call service to
	 * the watch-living handler.
	 */
	private void doJoinLiveRoom() {
		String roomId = LiveState.getInstance().getChatRoomId();
		boolean result = liveVideoActions.joinLiveRoom(roomId);

		eventSender.sendJoinLiveRoomResult(result);
		if (result) {
			callService.setState(callService.getWatchLivingHandler());
		}
	}

	public static AbstractStateHandler getInstance(Context context) {
		return new StateJoinLivingHandler(context);
	}

	@Override
	public void onGenericMessage(MessageHead messageHead, Map messageMap) {
		super.onGenericMessage(messageHead, messageMap);
	}

	@Override
	public void onReceiveSystemMessage(GenericMessage message) {
		super.onReceiveSystemMessage(message);
		String type = message.getType();
		// Only live_start is acted on; it retries the live-room join, and every other system type
		// is ignored.
		switch (type) {
			case "live_start": {
				handleLiveStart(message.getData());
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * 处理live_start
	 *
	 * @param data data
	 */
	private void handleLiveStart(String data) {
		doJoinLiveRoom();
	}

	@Override
	public void onLeaveChatRoomResponse(GenericMessage message) {
		super.onLeaveChatRoomResponse(message);
		handleLeaveMessage(message);
	}

	private void handleLeaveMessage(GenericMessage message) {
		int result = message.getResult();
		// Leaving the chat room ends the session with code 2 whatever the server answered; a
		// nonzero result is only logged.
		if (result == 0) {
			closeLiveVideo(2);
		} else {
			Utils.debugFormat("CallService handleLeaveMessage exit chat room fail");
			closeLiveVideo(2);
		}

	}

	@Override
	public void doLiveVideoHangup() {
		super.doLiveVideoHangup();

		LiveState liveState = LiveState.getInstance();
		String roomId = liveState.getChatRoomId();
		// The session is not closed here; closing waits for onLeaveChatRoomResponse.
		liveVideoActions.exitChatRoom(roomId);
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
	public void onTcpConnected() {
		super.onTcpConnected();
		String chatRoomId = LiveState.getInstance().getChatRoomId();
		liveVideoActions.joinChatRoom(chatRoomId);
	}

	@Override
	public void liveHangup(int errorCode, String roomId, byte[] signal) {
		super.liveHangup(errorCode, roomId, signal);

		// A remote hangup runs the same exit path as a local one.
		doLiveVideoHangup();
	}
}
