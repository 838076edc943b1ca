/*
 * Holds one isOn flag, which can be set at construction or changed later through setOn.
 */
package me.torrenor.mobilecg.events;

public class ScreenShareEvent {
    boolean isOn;

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    public ScreenShareEvent(boolean isOn) {
        this.isOn = isOn;
    }
}
