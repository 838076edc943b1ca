/*
 * Packages a CallService with a String and an int as a Runnable. Its run method passes both
 * captured values to CallService._lambda$watchGroupVideo$35, in the order the factory received
 * them.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$63 implements Runnable {
    private final CallService arg$1;
    private final String arg$2;
    private final int arg$3;

    private CallService$$Lambda$63(CallService callService, String text, int number) {
        this.arg$1 = callService;
        this.arg$2 = text;
        this.arg$3 = number;
    }

    private static Runnable get$Lambda(CallService callService, String text, int number) {
        return new CallService$$Lambda$63(callService, text, number);
    }

    /**
     * Every call builds a fresh instance, and nothing is cached between calls.
     */
    public static Runnable lambdaFactory$(CallService callService, String text, int number) {
        return new CallService$$Lambda$63(callService, text, number);
    }

    public void run() {
        this.arg$1._lambda$watchGroupVideo$35(this.arg$2, this.arg$3);
    }
}
