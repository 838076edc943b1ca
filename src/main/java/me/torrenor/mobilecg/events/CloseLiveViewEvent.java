package me.torrenor.mobilecg.events;

/**
 * 关闭直播界面通知
 */
public class CloseLiveViewEvent {
}
