/*
 * Defers handling of a camera status event to CallService's _lambda$onReceiveCameraStatus$21,
 * passing along the event object captured at construction.
 */
package me.torrenor.mobilecg.call;


import me.torrenor.mobilecg.events.CameraStatusEvent;

final class OnReceiveCameraStatusRunnable implements Runnable {

    private final CallService service;

    /**
     * Only the reference is stored, so the service sees the event's state as it is when run
     * executes, not as it was when the Runnable was created.
     */
    private final CameraStatusEvent event;

    private OnReceiveCameraStatusRunnable(CallService service, CameraStatusEvent event) {
        this.service = service;
        this.event = event;
    }

    private static Runnable create(CallService service, CameraStatusEvent event) {
        return new OnReceiveCameraStatusRunnable(service, event);
    }

    /**
     * Each call returns a new instance bound to one event.
     */
    public static Runnable lambdaFactory$(CallService service, CameraStatusEvent event) {
        return new OnReceiveCameraStatusRunnable(service, event);
    }

    @Override
    public void run() {
        this.service._lambda$onReceiveCameraStatus$21(this.event);
    }
}
