/*
 * Wraps CallService's onReceiveVolumnKeyDown_ in a Runnable so the volume-down key handling can be
 * posted and run later.
 */
package me.torrenor.mobilecg.call;


final class OnReceiveVolumnKeyDownRunnable implements Runnable {

    private final CallService service;

    private OnReceiveVolumnKeyDownRunnable(CallService service) {
        this.service = service;
    }

    private static Runnable create(CallService service) {
        return new OnReceiveVolumnKeyDownRunnable(service);
    }

    /**
     * Returns a new instance per call, holding only the service.
     */
    public static Runnable lambdaFactory$(CallService service) {
        return new OnReceiveVolumnKeyDownRunnable(service);
    }

    @Override
    public void run() {
        this.service.onReceiveVolumnKeyDown_();
    }
}
