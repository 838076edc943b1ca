package me.torrenor.mobilecg.events;

/**
 * 延时关闭视频页面
 */
public class DelayCloseLiveVideo {
}
