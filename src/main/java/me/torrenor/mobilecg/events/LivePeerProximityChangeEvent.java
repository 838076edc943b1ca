/*
 * Holds a pickup flag that can be set at construction, through the getInstance factory, or later
 * with setPickup. Because setPickup returns this, calls can be chained. getInstance creates a new
 * object on every call.
 */
package me.torrenor.mobilecg.events;

public class LivePeerProximityChangeEvent {

    private boolean pickup;

    public static LivePeerProximityChangeEvent getInstance(boolean pickup) {
        return new LivePeerProximityChangeEvent(pickup);
    }

    public LivePeerProximityChangeEvent(boolean pickup) {
        this.pickup = pickup;
    }

    public boolean isPickup() {
        return pickup;
    }

    public LivePeerProximityChangeEvent setPickup(boolean pickup) {
        this.pickup = pickup;
        return this;
    }
}
