package me.torrenor.mobilecg.events;

/**
 * 电话接通的Event
 */
public class CallStartEvent {
}
