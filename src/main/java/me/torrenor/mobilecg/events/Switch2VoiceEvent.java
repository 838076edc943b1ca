/*
 * Stateless, and getInstance builds a new object each time it is called.
 */
package me.torrenor.mobilecg.events;

public class Switch2VoiceEvent {
    public static Switch2VoiceEvent getInstance() {
        return new Switch2VoiceEvent();
    }
}
