package me.torrenor.mobilecg.call;


/**
 * Holds a CallService and, when run, calls its rejectLineMicroRequest_ method with no further
 * arguments.
 */
final class CallService$$Lambda$78 implements Runnable {
    private final CallService arg$1;

    private CallService$$Lambda$78(CallService callService) {
        this.arg$1 = callService;
    }

    private static Runnable get$Lambda(CallService callService) {
        return new CallService$$Lambda$78(callService);
    }

    /**
     * Builds a fresh instance on every call, even though its only state is the CallService
     * reference.
     */
    public static Runnable lambdaFactory$(CallService callService) {
        return new CallService$$Lambda$78(callService);
    }

    public void run() {
        this.arg$1.rejectLineMicroRequest_();
    }
}
