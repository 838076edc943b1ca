/*
 * Stores the int status as a boxed Integer in BaseEvent's data.
 */
package me.torrenor.mobilecg.events;

/**
 * callScene视频超时自动挂断的Event，data 为状态
 *
 */
public class CallTimeoutHangupEvent extends BaseEvent<Integer> {
    public CallTimeoutHangupEvent(int status) {
        setData(status);
    }
}
