package me.torrenor.mobilecg.events;

/**
 * 在语音或视频聊天中将要发送的消息显示出来
 */
public class ShowUnsentMsgEvent {
}
