package me.torrenor.mobilecg.events;

/**
 * 1.画面停留时间过长，启动视频聊天
 * 2.主动点击视频聊天按钮
 */
public class StartLiveVideoEvent {
}
