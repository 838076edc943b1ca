/*
 * Holds a CallService and, when run, calls its exitWatchLiving_ method with no arguments.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$70 implements Runnable {
    private final CallService arg$1;

    private CallService$$Lambda$70(CallService callService) {
        this.arg$1 = callService;
    }

    private static Runnable get$Lambda(CallService callService) {
        return new CallService$$Lambda$70(callService);
    }

    /**
     * Each call creates a separate instance, so two results are never the same object.
     */
    public static Runnable lambdaFactory$(CallService callService) {
        return new CallService$$Lambda$70(callService);
    }

    public void run() {
        this.arg$1.exitWatchLiving_();
    }
}
