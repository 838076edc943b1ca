package me.torrenor.mobilecg.events;

/**
 * 进入直播展板的Event
 *
 */
public class EnterSingleChatPresentationEvent {
}
