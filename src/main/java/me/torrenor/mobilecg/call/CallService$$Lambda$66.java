/*
 * Wraps a CallService and a String as a Runnable that, when run, passes the String to
 * _lambda$startLiveCallOverTime$38.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$66 implements Runnable {
    private final CallService arg$1;
    private final String arg$2;

    private CallService$$Lambda$66(CallService callService, String text) {
        this.arg$1 = callService;
        this.arg$2 = text;
    }

    private static Runnable get$Lambda(CallService callService, String text) {
        return new CallService$$Lambda$66(callService, text);
    }

    /**
     * Builds a new wrapper on each call and stores the String exactly as given, null included;
     * nothing here checks it.
     */
    public static Runnable lambdaFactory$(CallService callService, String text) {
        return new CallService$$Lambda$66(callService, text);
    }

    public void run() {
        this.arg$1._lambda$startLiveCallOverTime$38(this.arg$2);
    }
}
