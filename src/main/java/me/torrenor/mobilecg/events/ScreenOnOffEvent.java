/*
 * Stores the screenOn boolean, boxed to Boolean, as the event data.
 */
package me.torrenor.mobilecg.events;

public class ScreenOnOffEvent extends BaseEvent<Boolean> {
    public ScreenOnOffEvent(boolean screenOn) {
        setData(screenOn);
    }

}
