package me.torrenor.mobilecg.events;

/**
 * 结束直播信号
 */
public class ExitLineEvent {
}
