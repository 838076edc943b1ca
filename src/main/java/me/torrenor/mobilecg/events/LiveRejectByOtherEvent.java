/*
 * Stores the mode string as the event data via setData, and getMode reads it back through getData.
 */
package me.torrenor.mobilecg.events;

/**
 * 被对方拒接的事件
 */
public class LiveRejectByOtherEvent extends BaseEvent<String> {

    public LiveRejectByOtherEvent(String mode) {
        setData(mode);
    }

    public String getMode() {
        return getData();
    }
}
