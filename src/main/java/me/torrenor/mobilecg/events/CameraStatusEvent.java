/*
 * The data holds the camera status flag, and needToast tells receivers whether a toast should go
 * with it.
 */
package me.torrenor.mobilecg.events;

public class CameraStatusEvent extends BaseEvent<Boolean> {
    boolean needToast;

    public CameraStatusEvent(boolean cameraStatus, boolean needToast) {
        setData(cameraStatus);
        this.needToast = needToast;
    }

    public boolean isNeedToast() {
        return needToast;
    }
}
