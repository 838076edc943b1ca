/*
 * Stateless event whose getInstance hands out one shared object, created when the class loads.
 */
package me.torrenor.mobilecg.events;

public class ConversationUpdateEvent {
    private static final ConversationUpdateEvent instance = new ConversationUpdateEvent();

    public static ConversationUpdateEvent getInstance() {
        return instance;
    }

}
