package me.torrenor.mobilecg.events;

/**
 * 线上视频开始播放
 */
public class LineVideoStartEvent {
}
