/*
 * Mutable holder for a duration, a sound volume and a mine flag. All three are set together in the
 * constructor, and each can be changed later through its own setter. No units or ranges are
 * checked, so any long or int value is accepted.
 */
package me.torrenor.mobilecg.events;

public class LiveDurationTimeEvent {

    private long duration;
    private int soundVolume;
    private boolean mine;

    public LiveDurationTimeEvent(long duration, int soundVolume, boolean mine) {
        this.duration = duration;
        this.soundVolume = soundVolume;
        this.mine = mine;
    }

    public long getDuration() {
        return duration;
    }

    public int getSoundVolume() {
        return soundVolume;
    }

    public boolean isMine() {
        return mine;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSoundVolume(int soundVolume) {
        this.soundVolume = soundVolume;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }
}
