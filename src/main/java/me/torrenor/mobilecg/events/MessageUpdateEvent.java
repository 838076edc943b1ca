/*
 * newInstance hands back the one static shared instance on every call and never creates a new
 * object.
 */
package me.torrenor.mobilecg.events;

public class MessageUpdateEvent {

    private static final MessageUpdateEvent instance = new MessageUpdateEvent();

    public static MessageUpdateEvent newInstance() {
        return instance;
    }

}
