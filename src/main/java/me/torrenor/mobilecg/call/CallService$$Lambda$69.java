/*
 * Binds a CallService and one String into a Runnable that calls _lambda$joinLiveVideo$40 with that
 * String.
 */
package me.torrenor.mobilecg.call;


final class CallService$$Lambda$69 implements Runnable {
    private final CallService arg$1;
    private final String arg$2;

    private CallService$$Lambda$69(CallService callService, String text) {
        this.arg$1 = callService;
        this.arg$2 = text;
    }

    private static Runnable get$Lambda(CallService callService, String text) {
        return new CallService$$Lambda$69(callService, text);
    }

    public static Runnable lambdaFactory$(CallService callService, String text) {
        return new CallService$$Lambda$69(callService, text);
    }

    /**
     * Reads the final fields set at construction, so repeated runs pass the same String every
     * time.
     */
    public void run() {
        this.arg$1._lambda$joinLiveVideo$40(this.arg$2);
    }
}
