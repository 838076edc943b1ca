package me.torrenor.mobilecg.call;


/**
 * Captures a CallService, an int and a String, and on run passes the int and the String to
 * _lambda$peerAckCall$6.
 */
final class CallService$$Lambda$8 implements Runnable {
    private final CallService arg$1;
    private final int arg$2;
    private final String arg$3;

    /**
     * The parameter order here is int first, then String; callers of lambdaFactory$ must match it.
     */
    private CallService$$Lambda$8(CallService callService, int number, String text) {
        this.arg$1 = callService;
        this.arg$2 = number;
        this.arg$3 = text;
    }

    private static Runnable get$Lambda(CallService callService, int number, String text) {
        return new CallService$$Lambda$8(callService, number, text);
    }

    public static Runnable lambdaFactory$(CallService callService, int number, String text) {
        return new CallService$$Lambda$8(callService, number, text);
    }

    public void run() {
        this.arg$1._lambda$peerAckCall$6(this.arg$2, this.arg$3);
    }
}
