/*
 * Stores the peerId string as the event data on construction.
 */
package me.torrenor.mobilecg.events;

public class SwitchToRecordVideoEvent extends BaseEvent<String> {
    public SwitchToRecordVideoEvent(String peerId) {
        setData(peerId);
    }
}
