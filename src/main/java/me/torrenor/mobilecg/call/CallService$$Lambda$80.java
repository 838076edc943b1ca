package me.torrenor.mobilecg.call;


/**
 * Captures a CallService and two Strings, and on run passes both Strings to
 * _lambda$startLineMicro$47 in their factory order.
 */
final class CallService$$Lambda$80 implements Runnable {
    private final CallService arg$1;
    private final String arg$2;
    private final String arg$3;

    /**
     * Both values are Strings, so swapping them at the call site still compiles; the first one
     * given always becomes the callee's first argument.
     */
    private CallService$$Lambda$80(CallService callService, String text, String otherText) {
        this.arg$1 = callService;
        this.arg$2 = text;
        this.arg$3 = otherText;
    }

    private static Runnable get$Lambda(CallService callService, String text, String otherText) {
        return new CallService$$Lambda$80(callService, text, otherText);
    }

    public static Runnable lambdaFactory$(CallService callService, String text, String otherText) {
        return new CallService$$Lambda$80(callService, text, otherText);
    }

    public void run() {
        this.arg$1._lambda$startLineMicro$47(this.arg$2, this.arg$3);
    }
}
