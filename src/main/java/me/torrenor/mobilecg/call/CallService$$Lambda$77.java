package me.torrenor.mobilecg.call;


/**
 * Holds a CallService and, when run, calls its requestLineMicro_ method with no further arguments.
 */
final class CallService$$Lambda$77 implements Runnable {
    private final CallService arg$1;

    private CallService$$Lambda$77(CallService callService) {
        this.arg$1 = callService;
    }

    private static Runnable get$Lambda(CallService callService) {
        return new CallService$$Lambda$77(callService);
    }

    /**
     * Creates a separate instance on every call, so two results are never the same object.
     */
    public static Runnable lambdaFactory$(CallService callService) {
        return new CallService$$Lambda$77(callService);
    }

    public void run() {
        this.arg$1.requestLineMicro_();
    }
}
