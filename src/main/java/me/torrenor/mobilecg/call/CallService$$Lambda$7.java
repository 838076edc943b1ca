/*
 * Captures a CallService together with an int, a String, a byte array and a second String. Its run
 * method passes the four values to _lambda$missVideoCall$5 in the same order the factory received
 * them.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$7 implements Runnable {
    private final CallService arg$1;
    private final int arg$2;
    private final String arg$3;
    private final byte[] arg$4;
    private final String arg$5;

    /**
     * The order is int, String, byte array, String. Callers must keep it, because swapping the two
     * String arguments still compiles but hands each value to the wrong parameter.
     */
    private CallService$$Lambda$7(CallService callService, int number, String text, byte[] data, String otherText) {
        this.arg$1 = callService;
        this.arg$2 = number;
        this.arg$3 = text;
        this.arg$4 = data;
        this.arg$5 = otherText;
    }

    private static Runnable get$Lambda(CallService callService, int number, String text, byte[] data, String otherText) {
        return new CallService$$Lambda$7(callService, number, text, data, otherText);
    }

    public static Runnable lambdaFactory$(CallService callService, int number, String text, byte[] data, String otherText) {
        return new CallService$$Lambda$7(callService, number, text, data, otherText);
    }

    public void run() {
        this.arg$1._lambda$missVideoCall$5(this.arg$2, this.arg$3, this.arg$4, this.arg$5);
    }
}
