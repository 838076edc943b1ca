package me.torrenor.uisdk.activity;


/**
 * Captures nothing and calls the static _lambda$sendPraise$16, so a single shared instance serves
 * every caller.
 */
final class LiveVideoActivity$$Lambda$16 implements Runnable {
    private static final LiveVideoActivity$$Lambda$16 instance = new LiveVideoActivity$$Lambda$16();

    private LiveVideoActivity$$Lambda$16() {
    }

    /**
     * Returns the same object on every call.
     */
    public static Runnable lambdaFactory$() {
        return instance;
    }

    @Override
    public void run() {
        LiveVideoActivity._lambda$sendPraise$16();
    }
}
