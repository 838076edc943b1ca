/*
 * Binds a CallService and a boolean into a Runnable whose run method calls
 * _lambda$switchCameraFrontBack$36 with that boolean.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$64 implements Runnable {
    private final CallService arg$1;
    /**
     * The field is final, so run always passes the flag given at construction, even if the
     * caller's own value changes afterwards.
     */
    private final boolean arg$2;

    private CallService$$Lambda$64(CallService callService, boolean flag) {
        this.arg$1 = callService;
        this.arg$2 = flag;
    }

    private static Runnable get$Lambda(CallService callService, boolean flag) {
        return new CallService$$Lambda$64(callService, flag);
    }

    public static Runnable lambdaFactory$(CallService callService, boolean flag) {
        return new CallService$$Lambda$64(callService, flag);
    }

    public void run() {
        this.arg$1._lambda$switchCameraFrontBack$36(this.arg$2);
    }
}
