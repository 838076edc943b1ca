package me.torrenor.mobilecg.events;

/**
 * 拨打电话状态的时候，挂掉按钮的默认处理Event
 *
 */
public class CallHangupEvent {
}
