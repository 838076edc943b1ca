package me.torrenor.uisdk.activity;


/**
 * Runnable that calls _lambda$loadOnLineNumber_$20 on the activity. Its class number does not
 * match the number in the target method's name, so neither can be found from the other.
 */
final class LiveVideoActivity$$Lambda$19 implements Runnable {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$19(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$19(activity);
    }

    public static Runnable lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$19(activity);
    }

    @Override
    public void run() {
        this.activity._lambda$loadOnLineNumber_$20();
    }
}
