/*
 * Wraps CallService's onReceiveLiveReady_ in a Runnable so the live-ready handling can run later.
 */
package me.torrenor.mobilecg.call;


final class OnReceiveLiveReadyRunnable implements Runnable {

    private final CallService service;

    private OnReceiveLiveReadyRunnable(CallService service) {
        this.service = service;
    }

    private static Runnable create(CallService service) {
        return new OnReceiveLiveReadyRunnable(service);
    }

    /**
     * Each call builds a new instance; a null service fails only when run executes.
     */
    public static Runnable lambdaFactory$(CallService service) {
        return new OnReceiveLiveReadyRunnable(service);
    }

    @Override
    public void run() {
        this.service.onReceiveLiveReady_();
    }
}
