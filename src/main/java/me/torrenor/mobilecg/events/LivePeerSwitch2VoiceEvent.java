/*
 * Stateless, and getInstance creates a new object on every call.
 */
package me.torrenor.mobilecg.events;

public class LivePeerSwitch2VoiceEvent {
    public static LivePeerSwitch2VoiceEvent getInstance() {
        return new LivePeerSwitch2VoiceEvent();
    }
}
