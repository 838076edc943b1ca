package me.torrenor.mobilecg.call;


/**
 * Holds a CallService and, when run, calls its _lambda$exitLineLiving$48 method with no arguments.
 */
final class CallService$$Lambda$81 implements Runnable {
    private final CallService arg$1;

    private CallService$$Lambda$81(CallService callService) {
        this.arg$1 = callService;
    }

    private static Runnable get$Lambda(CallService callService) {
        return new CallService$$Lambda$81(callService);
    }

    /**
     * Returns a new instance each time, even though its only state is the CallService reference.
     */
    public static Runnable lambdaFactory$(CallService callService) {
        return new CallService$$Lambda$81(callService);
    }

    public void run() {
        this.arg$1._lambda$exitLineLiving$48();
    }
}
