/*
 * Call-ended event whose needRelock flag takes the constructor's removeKeyguard argument and can
 * be changed later.
 */
package me.torrenor.mobilecg.events;

public class CallEndEvent {

    private boolean needRelock;

    public boolean isNeedRelock() {
        return needRelock;
    }

    public void setNeedRelock(boolean needRelock) {
        this.needRelock = needRelock;
    }

    public CallEndEvent(boolean removeKeyguard) {
        this.needRelock = removeKeyguard;
    }
}
