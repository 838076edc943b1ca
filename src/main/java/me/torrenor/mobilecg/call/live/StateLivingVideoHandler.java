/*
 * Runs a live broadcast once media has started. On entry it records state code 3, tells listeners
 * the live video has started and reports TCP-down if needed. It forwards chat messages and send
 * results and starts a line only for a user not already in the line-player list. Lines are removed
 * on request, or when a linkmic_overtime notice for this room names a current line player. After a
 * reconnect it rejoins the chat room through joinChatRoomByFib until it succeeds; on resume it
 * sends an anchor_resume message, and a hangup ends the live call and closes with code 2.
 */
package me.torrenor.mobilecg.call.live;

import android.content.Context;

import me.torrenor.mobilecg.actions.LiveVideoActions;
import me.torrenor.mobilecg.actions.interfaces.ILiveVideoActions;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.LinePlayer;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.database.entity.AnchorResumeMessage;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.database.entity.LineHangupGenericMessage;
import me.torrenor.mobilecg.database.entity.LineVideoHeartSysGenericMessage;
import me.torrenor.mobilecg.util.Utils;

public class StateLivingVideoHandler extends AbstractStateHandler {

	ILiveVideoActions liveVideoActions;

	/**
	 * Limits TCP-down reports to one per outage; onTcpConnected clears it.
	 */
	volatile boolean haveSendTcpDisconnectStatus = false;

	public static StateLivingVideoHandler getInstance(Context context) {
		return new StateLivingVideoHandler(context);
	}

	private void init(Context context) {
		liveVideoActions = LiveVideoActions.getInstance(context);
	}

	public StateLivingVideoHandler(Context context) {
		super(context);

		init(context);
	}

	@Override
	public void onEnter(AbstractStateHandler prev) {
		super.onEnter(prev);

		LiveState.getInstance().setState(3);

		Utils.debugFormat("LiveVideoActivity onEnter send event");
		eventSender.sendStartLiveVideoEvent();

		if (!systemStatus.isTcpConnected()) {
			eventSender.sendTcpStatus(false);
		}
	}

	@Override
	public void onSendMessageResponse(GenericMessage message) {
		super.onSendMessageResponse(message);
		eventSender.sendSendResponseEvent(message.getResult(), message.getId());
	}

	@Override
	public void onReceiveMessage(GenericMessage message) {
		super.onReceiveMessage(message);

		eventSender.sendLivingMessageEvent(message);
	}

	@Override
	public void doLiveVideoHangup() {
		super.doLiveVideoHangup();

		String chatRoomId = LiveState.getInstance().getChatRoomId();
		// The session closes right away, without waiting for a chat-room leave response as the
		// join and line handlers do.
		liveVideoActions.liveHangup(chatRoomId, null);

		closeLiveVideo(2);
	}

	@Override
	public void startLineMicro(String chatRoomId, String userId) {
		super.startLineMicro(chatRoomId, userId);

		LiveState state = LiveState.getInstance();
		// Users already in the line-player list are skipped, so a duplicate request starts no
		// second line.
		if (!state.containsLinePlayer(userId)) {
			liveVideoActions.startLineMicro(chatRoomId, userId);
		}
	}

	@Override
	public void hangupOneLine(String userId, int innerId, String stopLinkUserId) {
		super.hangupOneLine(userId, innerId, stopLinkUserId);

		liveVideoActions.hangupOneLine(LiveState.getInstance().getChatRoomId(), userId, innerId);
		// Listeners are told the line-player list changed once the hangup is requested.
		eventSender.sendLinePlayerChangeEvent();
	}

	@Override
	public void onReceiveSystemMessage(GenericMessage message) {
		super.onReceiveSystemMessage(message);

		if (message.getType().equals("linkmic_overtime")) {
			LineVideoHeartSysGenericMessage heartMessage = LineVideoHeartSysGenericMessage.fromJson(message.getData());
			if (heartMessage != null) {
				String chatRoomId = heartMessage.getChatRoomId();
				// Notices for other rooms are ignored.
				if (chatRoomId.equals(LiveState.getInstance().getChatRoomId())) {
					// notify upper service to disconnect this user.
					String userId = heartMessage.getUserId();
					// The value -1 marks "no line player found". The loop takes the csrc of the
					// first player whose user id matches, so with players A (csrc 7) and B (csrc
					// 9), a notice for B gives 9 and calls hangupOnLine(B, 9, ""). With no match,
					// no hangup is issued.
					int innerId = -1;
					for (LinePlayer p : LiveState.getInstance().getLinePlayers()) {
						if (p.getUserId().equals(userId)) {
							innerId = p.getCsrc();
							break;
						}
					}
					if (innerId != -1) {
						callService.hangupOnLine(userId, innerId, "");
					}
				}
			}
		}
	}

	@Override
	public void onTcpConnected() {
		super.onTcpConnected();

		// The Fib join is re-initialised first, and onJoinChatRoomResponse keeps retrying
		// joinChatRoomByFib on any nonzero result or null message.
		liveVideoActions.initJoinChatRoomByFib();
		liveVideoActions.joinChatRoomByFib(LiveState.getInstance().getChatRoomId());

		haveSendTcpDisconnectStatus = false;
	}

	@Override
	public void onJoinChatRoomResponse(GenericMessage message) {
		super.onJoinChatRoomResponse(message);

		if (message != null && message.getResult() == 0) {
			eventSender.sendTcpStatus(true);
		} else {
			liveVideoActions.joinChatRoomByFib(LiveState.getInstance().getChatRoomId());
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
	public void onActivityResume() {
		super.onActivityResume();

		String chatRoomId = LiveState.getInstance().getChatRoomId();

		// The resume notice carries the room id in its JSON payload and is sent into that same
		// room.
		AnchorResumeMessage m = new AnchorResumeMessage().setChatRoomId(chatRoomId);
		GenericMessage message = new GenericMessage().setType("anchor_resume").setData(m.toJson());
		liveVideoActions.sendMessage(message, chatRoomId);
	}

	@Override
	public void getOutOneLinePlayer(String userId, int innerId) {
		super.getOutOneLinePlayer(userId, innerId);

		// The message names this user as sender and the removed user as the stopped link. After it
		// is sent, hangupOneLine runs locally with the removed user's id as stopLinkUserId.
		LineHangupGenericMessage m = new LineHangupGenericMessage()
				.setInnerId(innerId)
				.setUserId(configHandler.getUid())
				.setStopLinkUserId(userId);
		GenericMessage message = new GenericMessage().setType("line_hangup").setData(m.toJson());
		liveVideoActions.sendMessage(message, LiveState.getInstance().getChatRoomId());

		hangupOneLine(userId, innerId, userId);
	}

	@Override
	public void liveHangup(int errorCode, String roomId, byte[] signal) {
		super.liveHangup(errorCode, roomId, signal);
		// A remote hangup runs the same path as a local one.
		doLiveVideoHangup();
	}
}
