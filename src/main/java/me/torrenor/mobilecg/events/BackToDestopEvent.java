package me.torrenor.mobilecg.events;

/**
 * 退回到桌面的事件
 */
public class BackToDestopEvent {
}
