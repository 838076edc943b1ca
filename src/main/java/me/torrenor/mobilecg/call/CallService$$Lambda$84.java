package me.torrenor.mobilecg.call;


/**
 * Shares one stateless instance: lambdaFactory$ always returns the same object, whose run method
 * calls the static CallService._lambda$exitFloatVideo$50.
 */
final class CallService$$Lambda$84 implements Runnable {
    private static final CallService$$Lambda$84 instance = new CallService$$Lambda$84();

    private CallService$$Lambda$84() {
    }

    public static Runnable lambdaFactory$() {
        return instance;
    }

    public void run() {
        CallService._lambda$exitFloatVideo$50();
    }
}
