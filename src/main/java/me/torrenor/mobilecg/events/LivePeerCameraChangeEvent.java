/*
 * Carries one needToast flag, fixed by the constructor and read back through isNeedToast.
 */
package me.torrenor.mobilecg.events;

public class LivePeerCameraChangeEvent {

    private boolean needToast;

    public LivePeerCameraChangeEvent(boolean needToast) {
        this.needToast = needToast;
    }

    public boolean isNeedToast() {
        return needToast;
    }
}
