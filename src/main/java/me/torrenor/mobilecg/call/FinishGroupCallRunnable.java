/*
 * Wraps CallService's finishGroupCall_ in a Runnable so ending a group call can be posted wherever
 * a Runnable is accepted.
 */
package me.torrenor.mobilecg.call;


final class FinishGroupCallRunnable implements Runnable {

    private final CallService service;

    private FinishGroupCallRunnable(CallService service) {
        this.service = service;
    }

    private static Runnable create(CallService service) {
        return new FinishGroupCallRunnable(service);
    }

    /**
     * Returns a new instance per call; the service reference is its only state.
     */
    public static Runnable lambdaFactory$(CallService service) {
        return new FinishGroupCallRunnable(service);
    }

    @Override
    public void run() {
        this.service.finishGroupCall_();
    }
}
