/*
 * Captures a CallService, a String and a byte array, so that run can later call
 * _lambda$liveVideoHangup$39 with the String and the array.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$67 implements Runnable {
    private final CallService arg$1;
    private final String arg$2;
    /**
     * Keeps the array reference, not a copy, so any writes to that array before run executes
     * change what the callee receives.
     */
    private final byte[] arg$3;

    private CallService$$Lambda$67(CallService callService, String text, byte[] data) {
        this.arg$1 = callService;
        this.arg$2 = text;
        this.arg$3 = data;
    }

    private static Runnable get$Lambda(CallService callService, String text, byte[] data) {
        return new CallService$$Lambda$67(callService, text, data);
    }

    public static Runnable lambdaFactory$(CallService callService, String text, byte[] data) {
        return new CallService$$Lambda$67(callService, text, data);
    }

    public void run() {
        this.arg$1._lambda$liveVideoHangup$39(this.arg$2, this.arg$3);
    }
}
