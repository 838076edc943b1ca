/*
 * Handles the state in which the user watches a live room as a viewer. onEnter writes state 5 and
 * role 1 into LiveState. Chat messages and send responses are forwarded to eventSender, and the
 * "live_start" and "live_stop" system messages update the stored RTMP servers and notify
 * listeners. requestLineMicro hands control to the request handler. The TCP callbacks share a flag
 * so that each outage is reported once, and on reconnect they rejoin the chat room until a join
 * response reports result 0.
 */
package me.torrenor.mobilecg.call.live;

import android.content.Context;

import me.torrenor.mobilecg.actions.LiveVideoActions;
import me.torrenor.mobilecg.actions.interfaces.ILiveVideoActions;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.database.entity.LiveSystemGenericMessage;

/**
 * 观看直播之状态处理
 */
public class StateWatchLivingHandler extends AbstractStateHandler {

	ILiveVideoActions liveVideoActions;

	/**
	 * Set after the first disconnect report and cleared in onTcpConnected, so each outage produces
	 * at most one disconnected event.
	 */
	volatile boolean haveSendTcpDisconnectStatus = false;

	public StateWatchLivingHandler(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Returns a fresh handler on every call, each with its own flag.
	 */
	public static StateWatchLivingHandler getInstance(Context context) {
		return new StateWatchLivingHandler(context);
	}

	private void init(Context context) {
		liveVideoActions = LiveVideoActions.getInstance(context);
	}

	/**
	 * 进入观看直播状态
	 */
	@Override
	public void onEnter(AbstractStateHandler fromState) {
		super.onEnter(fromState);
		LiveState.getInstance().setState(5);
		LiveState.getInstance().setRole(1);

		// Only a missing connection is reported on entry; a connected status is sent later, after
		// a successful rejoin.
		if (!systemStatus.isTcpConnected()) {
			eventSender.sendTcpStatus(false);
		}
	}

	@Override
	public void onLeave(AbstractStateHandler toState) {
		super.onLeave(toState);
	}

	/**
	 * 退出观看直播
	 */
	@Override
	public void doLiveVideoHangup() {
		super.doLiveVideoHangup();
		LiveState liveState = LiveState.getInstance();
		String roomId = liveState.getChatRoomId();
		liveVideoActions.exitChatRoom(roomId);
		String[] rtmpServer = LiveState.getInstance().getWatchRtmpServer();
		if (rtmpServer != null && rtmpServer.length > 0) {
			// Listeners get only the first watch RTMP server, or an empty string when the list is
			// null or empty.
			eventSender.sendExitWatchLiving(rtmpServer[0]);
		} else {
			eventSender.sendExitWatchLiving("");
		}
		// Closes directly with code 2 after leaving the chat room and sending the exit event.
		closeLiveVideo(2);
	}

	/**
	 * 消息发送响应(成功或失败)
	 */
	@Override
	public void onSendMessageResponse(GenericMessage genericMessage) {
		super.onSendMessageResponse(genericMessage);
		handleSendResponse(genericMessage);
	}

	/**
	 * 消息发送响应处理
	 * 
	 * @param genericMessage
	 */
	private void handleSendResponse(GenericMessage genericMessage) {
		eventSender.sendSendResponseEvent(genericMessage.getResult(), genericMessage.getId());
	}

	/**
	 * 接收直播消息
	 * 
	 * @param GenericMessage
	 */
	@Override
	public void onReceiveMessage(GenericMessage GenericMessage) {
		super.onReceiveMessage(GenericMessage);
		handleReceiveMessage(GenericMessage);
	}

	/**
	 * 接收直播消息之处理
	 * 
	 * @param GenericMessage
	 */
	private void handleReceiveMessage(GenericMessage GenericMessage) {
		eventSender.sendLivingMessageEvent(GenericMessage);
	}

	/**
	 * 直播系统消息(开始直播，结束直播)
	 * 
	 * @param GenericMessage
	 */
	@Override
	public void onReceiveSystemMessage(GenericMessage GenericMessage) {
		super.onReceiveSystemMessage(GenericMessage);
		handleSystemMessage(GenericMessage);
	}

	/**
	 * 直播系统消息之处理
	 * 
	 * @param GenericMessage
	 */
	private void handleSystemMessage(GenericMessage GenericMessage) {
		String type = GenericMessage.getType();
		// Any other system message type is ignored after the superclass call.
		switch (type) {
		case "live_stop":
			handleLiveStopMessage(GenericMessage.getData());
			break;
		case "live_start":
			handleLiveStartMessage(GenericMessage.getData());
			break;
		}
	}

	/**
	 * 直播开始会带回 rtmp 地址
	 * 
	 * @param data
	 */
	private void handleLiveStartMessage(String data) {
		LiveSystemGenericMessage sysGenericMessage = LiveSystemGenericMessage.fromJson(data);
		if (sysGenericMessage != null) {
			// Stores the server list that doLiveVideoHangup later reads through
			// getWatchRtmpServer; when fromJson gives null, nothing is stored and no event is
			// sent.
			LiveState.getInstance().setWatchRtmpServer(sysGenericMessage.getRtmpServer());
			eventSender.sendLiveStartEvent();
		}
	}

	/**
	 * 直播结束
	 * 
	 * @param data
	 */
	private void handleLiveStopMessage(String data) {
		// The parsed message only gates the event, and none of its fields are used.
		LiveSystemGenericMessage sysGenericMessage = LiveSystemGenericMessage.fromJson(data);
		if (sysGenericMessage != null) {
			eventSender.sendLiveStopMessage();
		}
	}

	/**
	 * 请求连麦
	 */
	@Override
	public void requestLineMicro() {
		super.requestLineMicro();
		// The request handler's onEnter then sends the request if TCP is connected.
		callService.setState(callService.getRequestLineMicroHandler());
	}

	/*
	 * tcp 断开
	 */
	@Override
	public void onTcpDisconnected() {
		super.onTcpDisconnected();
		if (!haveSendTcpDisconnectStatus) {
			eventSender.sendTcpStatus(false);
			haveSendTcpDisconnectStatus = true;
		}	
	}
	
	/*
	 * tcp 连接上
	 */
	@Override
	public void onTcpConnected() {
		super.onTcpConnected();
		// The join state is initialised before the join attempt for the current chat room id.
		liveVideoActions.initJoinChatRoomByFib();
		liveVideoActions.joinChatRoomByFib(LiveState.getInstance().getChatRoomId());
		// Clearing the flag lets a later disconnect be reported again.
		haveSendTcpDisconnectStatus = false;
	}
	
	/*
	 * 重新加入聊天室的响应
	 */
	@Override
	public void onJoinChatRoomResponse(GenericMessage genericMessage) {
		super.onJoinChatRoomResponse(genericMessage);
		// 如果加入成功(result == 0)
		if (genericMessage != null && genericMessage.getResult() == 0) {
			eventSender.sendTcpStatus(true);
		} else {
			liveVideoActions.joinChatRoomByFib(LiveState.getInstance().getChatRoomId());
		}
	}
	
	@Override
	public void liveHangup(int reason, String callId, byte[] sign) {
		super.liveHangup(reason, callId, sign);
		// A far-side hang-up runs the same exit path as a local one.
		doLiveVideoHangup();
	}
}
