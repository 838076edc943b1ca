package me.torrenor.mobilecg.call;


/**
 * Captures a CallService, a String and an int, and on run passes the String and the int to
 * _lambda$getOutOneLinePlayer$51.
 */
final class CallService$$Lambda$86 implements Runnable {
    private final CallService arg$1;
    private final String arg$2;
    private final int arg$3;

    /**
     * The parameter order is String then int, the reverse of some sibling wrappers, so callers
     * must follow this signature.
     */
    private CallService$$Lambda$86(CallService callService, String text, int number) {
        this.arg$1 = callService;
        this.arg$2 = text;
        this.arg$3 = number;
    }

    private static Runnable get$Lambda(CallService callService, String text, int number) {
        return new CallService$$Lambda$86(callService, text, number);
    }

    public static Runnable lambdaFactory$(CallService callService, String text, int number) {
        return new CallService$$Lambda$86(callService, text, number);
    }

    public void run() {
        this.arg$1._lambda$getOutOneLinePlayer$51(this.arg$2, this.arg$3);
    }
}
