package me.torrenor.mobilecg.call;


import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;

/**
 * Pairs a CallService with a LiveVideoInfo and, when run, passes that info object to
 * _lambda$startLineVideo$46.
 */
final class CallService$$Lambda$79 implements Runnable {
    private final CallService arg$1;
    /**
     * Keeps the LiveVideoInfo reference given at creation rather than a copy, so any changes made
     * to that object before run executes reach the callee.
     */
    private final LiveVideoInfo arg$2;

    private CallService$$Lambda$79(CallService callService, LiveVideoInfo liveVideoInfo) {
        this.arg$1 = callService;
        this.arg$2 = liveVideoInfo;
    }

    private static Runnable get$Lambda(CallService callService, LiveVideoInfo liveVideoInfo) {
        return new CallService$$Lambda$79(callService, liveVideoInfo);
    }

    public static Runnable lambdaFactory$(CallService callService, LiveVideoInfo liveVideoInfo) {
        return new CallService$$Lambda$79(callService, liveVideoInfo);
    }

    public void run() {
        this.arg$1._lambda$startLineVideo$46(this.arg$2);
    }
}
