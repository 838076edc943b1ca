/*
 * Wraps CallService's onReceiveClose_ in a Runnable so that close handling can be posted and run
 * later.
 */
package me.torrenor.mobilecg.call;


final class OnReceiveCloseRunnable implements Runnable {

    private final CallService service;

    private OnReceiveCloseRunnable(CallService service) {
        this.service = service;
    }

    private static Runnable create(CallService service) {
        return new OnReceiveCloseRunnable(service);
    }

    /**
     * Returns a new instance per call; the only state it holds is the service.
     */
    public static Runnable lambdaFactory$(CallService service) {
        return new OnReceiveCloseRunnable(service);
    }

    @Override
    public void run() {
        this.service.onReceiveClose_();
    }
}
