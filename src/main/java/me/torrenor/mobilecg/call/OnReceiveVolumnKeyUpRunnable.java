/*
 * Wraps CallService's onReceiveVolumnKeyUp_ in a Runnable so the volume-up key handling can be
 * posted and run later.
 */
package me.torrenor.mobilecg.call;


final class OnReceiveVolumnKeyUpRunnable implements Runnable {

    private final CallService service;

    private OnReceiveVolumnKeyUpRunnable(CallService service) {
        this.service = service;
    }

    private static Runnable create(CallService service) {
        return new OnReceiveVolumnKeyUpRunnable(service);
    }

    /**
     * Returns a new instance per call, holding only the service.
     */
    public static Runnable lambdaFactory$(CallService service) {
        return new OnReceiveVolumnKeyUpRunnable(service);
    }

    @Override
    public void run() {
        this.service.onReceiveVolumnKeyUp_();
    }
}
