/*
 * newInstance always returns the single private static object created when the class loads, never
 * a fresh one.
 */
package me.torrenor.mobilecg.events;

public class UpdateLivingViewUnreadEvent {

    private static UpdateLivingViewUnreadEvent instance = new UpdateLivingViewUnreadEvent();

    public static UpdateLivingViewUnreadEvent newInstance() {
        return instance;
    }

}
