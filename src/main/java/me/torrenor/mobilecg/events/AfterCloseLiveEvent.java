package me.torrenor.mobilecg.events;

/**
 * 关闭直播间之后的Event
 */
public class AfterCloseLiveEvent {
}
