/*
 * Call-closed event carrying a group-call flag and a room id. It extends raw BaseEvent but never
 * sets data, so getData returns null.
 */
package me.torrenor.mobilecg.events;

public class CallCloseEvent extends BaseEvent {
    private boolean isGroupCall;
    private String roomId;

    public CallCloseEvent(boolean isGroupCall, String roomId) {
        this.isGroupCall = isGroupCall;
        this.roomId = roomId;
    }

    public boolean isGroupCall() {
        return isGroupCall;
    }

    public String getRoomId() {
        return roomId;
    }
}
