/*
 * Wraps CallService's onReceiveCameraOpenCloseCommand_ in a Runnable, so handling of the camera
 * open and close command can be posted and run later.
 */
package me.torrenor.mobilecg.call;


final class OnReceiveCameraOpenCloseCommandRunnable implements Runnable {

    private final CallService service;

    private OnReceiveCameraOpenCloseCommandRunnable(CallService service) {
        this.service = service;
    }

    private static Runnable create(CallService service) {
        return new OnReceiveCameraOpenCloseCommandRunnable(service);
    }

    /**
     * Each call returns a new instance that holds only the service.
     */
    public static Runnable lambdaFactory$(CallService service) {
        return new OnReceiveCameraOpenCloseCommandRunnable(service);
    }

    @Override
    public void run() {
        this.service.onReceiveCameraOpenCloseCommand_();
    }
}
