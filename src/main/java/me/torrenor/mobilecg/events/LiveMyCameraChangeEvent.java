/*
 * Stateless, and getInstance returns a newly created object each time it is called.
 */
package me.torrenor.mobilecg.events;

/**
 * 前后摄像头变化时，执行 视频遮盖到视频摄像头显示 操作的提示事件
 */
public class LiveMyCameraChangeEvent {

    public static LiveMyCameraChangeEvent getInstance() {
        return new LiveMyCameraChangeEvent();
    }

}
