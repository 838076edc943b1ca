package me.torrenor.uisdk.activity;


/**
 * Runnable that calls _lambda$handleDelayCloseLiveVideoEvent$22 on the captured activity. Its
 * class number, 21, differs from the 22 in that method's name.
 */
final class LiveVideoActivity$$Lambda$21 implements Runnable {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$21(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$21(activity);
    }

    public static Runnable lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$21(activity);
    }

    @Override
    public void run() {
        this.activity._lambda$handleDelayCloseLiveVideoEvent$22();
    }
}
