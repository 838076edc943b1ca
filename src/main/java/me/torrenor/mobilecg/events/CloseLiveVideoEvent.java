/*
 * Immutable event carrying one int close code, set at construction and never changed.
 */
package me.torrenor.mobilecg.events;

/**
 * The live video call is closing; reason is the close code.
 */
public class CloseLiveVideoEvent {

    private final int reason;

    public CloseLiveVideoEvent(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
