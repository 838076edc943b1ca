package me.torrenor.mobilecg.events;

/**
 * 拒绝打电话的事件
 */
public class CallRejectEvent {
}
