package me.torrenor.mobilecg.call;


/**
 * Captures a CallService with a String, an int and a second String. Its run method passes the
 * three values to _lambda$hangupOnLine$49 in the same order.
 */
final class CallService$$Lambda$82 implements Runnable {
    private final CallService arg$1;
    private final String arg$2;
    private final int arg$3;
    private final String arg$4;

    /**
     * The order is String, int, String. Swapping the two Strings still compiles, so callers must
     * keep them in place to avoid passing each value to the wrong parameter.
     */
    private CallService$$Lambda$82(CallService callService, String text, int number, String otherText) {
        this.arg$1 = callService;
        this.arg$2 = text;
        this.arg$3 = number;
        this.arg$4 = otherText;
    }

    private static Runnable get$Lambda(CallService callService, String text, int number, String otherText) {
        return new CallService$$Lambda$82(callService, text, number, otherText);
    }

    public static Runnable lambdaFactory$(CallService callService, String text, int number, String otherText) {
        return new CallService$$Lambda$82(callService, text, number, otherText);
    }

    public void run() {
        this.arg$1._lambda$hangupOnLine$49(this.arg$2, this.arg$3, this.arg$4);
    }
}
