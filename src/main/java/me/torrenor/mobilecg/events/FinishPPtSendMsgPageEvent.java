package me.torrenor.mobilecg.events;

/**
 * 关闭直播展板直播页面（由于点击了发消息Btn）的Event
 */
public class FinishPPtSendMsgPageEvent {
}
