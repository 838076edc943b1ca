/*
 * Holds only a CallService and, when run, calls its startLiveVideoCall_ method without any
 * captured arguments.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$68 implements Runnable {
    private final CallService arg$1;

    private CallService$$Lambda$68(CallService callService) {
        this.arg$1 = callService;
    }

    private static Runnable get$Lambda(CallService callService) {
        return new CallService$$Lambda$68(callService);
    }

    /**
     * Returns a new instance each time, even though its only state is the CallService reference.
     */
    public static Runnable lambdaFactory$(CallService callService) {
        return new CallService$$Lambda$68(callService);
    }

    public void run() {
        this.arg$1.startLiveVideoCall_();
    }
}
