package me.torrenor.mobilecg.events;

/**
 * 取消录音
 *
 */
public class CancelRecordEvent {
}
