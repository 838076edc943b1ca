package me.torrenor.mobilecg.events;

/**
 * 视频大小窗口切换事件
 */
public class LinePlayerChangeEvent {
}
