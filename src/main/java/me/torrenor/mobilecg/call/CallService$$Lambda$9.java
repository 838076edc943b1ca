package me.torrenor.mobilecg.call;


/**
 * Captures a CallService, an int and a String, and on run passes the int and the String to
 * _lambda$peerOffline$7.
 */
final class CallService$$Lambda$9 implements Runnable {
    private final CallService arg$1;
    private final int arg$2;
    private final String arg$3;

    /**
     * The order is int first, then String; the values are fixed here, so each run passes the
     * values seen at creation.
     */
    private CallService$$Lambda$9(CallService callService, int number, String text) {
        this.arg$1 = callService;
        this.arg$2 = number;
        this.arg$3 = text;
    }

    private static Runnable get$Lambda(CallService callService, int number, String text) {
        return new CallService$$Lambda$9(callService, number, text);
    }

    public static Runnable lambdaFactory$(CallService callService, int number, String text) {
        return new CallService$$Lambda$9(callService, number, text);
    }

    public void run() {
        this.arg$1._lambda$peerOffline$7(this.arg$2, this.arg$3);
    }
}
