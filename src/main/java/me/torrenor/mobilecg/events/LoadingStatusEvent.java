/*
 * The getInstance factory creates a new event and stores the given boolean, boxed to Boolean, as
 * its data before returning it.
 */
package me.torrenor.mobilecg.events;

public class LoadingStatusEvent extends BaseEvent<Boolean> {

    public static LoadingStatusEvent getInstance(boolean value) {
        LoadingStatusEvent event = new LoadingStatusEvent();
        event.setData(value);
        return event;
    }
}
