/*
 * Wraps CallService's onReceiveBubbleClick_ in a Runnable so the click handling can be posted and
 * run later.
 */
package me.torrenor.mobilecg.call;


final class OnReceiveBubbleClickRunnable implements Runnable {

    private final CallService service;

    private OnReceiveBubbleClickRunnable(CallService service) {
        this.service = service;
    }

    private static Runnable create(CallService service) {
        return new OnReceiveBubbleClickRunnable(service);
    }

    /**
     * Each call returns a new instance; a null service fails only when run executes.
     */
    public static Runnable lambdaFactory$(CallService service) {
        return new OnReceiveBubbleClickRunnable(service);
    }

    @Override
    public void run() {
        this.service.onReceiveBubbleClick_();
    }
}
