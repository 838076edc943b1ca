package me.torrenor.mobilecg.events;

/**
 * 退出直播展板的Event
 *
 */
public class ExitSingleChatPresentationEvent {
}
