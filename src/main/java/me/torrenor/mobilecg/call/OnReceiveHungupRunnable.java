/*
 * Wraps CallService's onReceiveHungup_ in a Runnable so the hangup handling can be posted and run
 * later.
 */
package me.torrenor.mobilecg.call;


final class OnReceiveHungupRunnable implements Runnable {

    private final CallService service;

    private OnReceiveHungupRunnable(CallService service) {
        this.service = service;
    }

    private static Runnable create(CallService service) {
        return new OnReceiveHungupRunnable(service);
    }

    /**
     * Returns a fresh instance per call; the service reference is its only field.
     */
    public static Runnable lambdaFactory$(CallService service) {
        return new OnReceiveHungupRunnable(service);
    }

    @Override
    public void run() {
        this.service.onReceiveHungup_();
    }
}
