/*
 * Wraps CallService's onReceiveClosed_ in a Runnable so the closed notification can be handled
 * later.
 */
package me.torrenor.mobilecg.call;


final class OnReceiveClosedRunnable implements Runnable {

    private final CallService service;

    private OnReceiveClosedRunnable(CallService service) {
        this.service = service;
    }

    private static Runnable create(CallService service) {
        return new OnReceiveClosedRunnable(service);
    }

    /**
     * Each call returns a new instance; the only state it holds is the service.
     */
    public static Runnable lambdaFactory$(CallService service) {
        return new OnReceiveClosedRunnable(service);
    }

    @Override
    public void run() {
        this.service.onReceiveClosed_();
    }
}
