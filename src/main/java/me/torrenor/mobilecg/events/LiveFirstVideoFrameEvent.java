/*
 * Has no state, and getInstance builds a fresh instance on every call rather than sharing one.
 */
package me.torrenor.mobilecg.events;

/**
 * 点对点时，显示了周期过长（超过x秒），用视频封面页面代替。
 * 接收到该事件时，需要撤销视频封面页面。显示视频画面
 */
public class LiveFirstVideoFrameEvent {

    public static LiveFirstVideoFrameEvent getInstance() {
        return new LiveFirstVideoFrameEvent();
    }

}
