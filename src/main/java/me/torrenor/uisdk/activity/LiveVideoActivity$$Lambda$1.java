package me.torrenor.uisdk.activity;


/**
 * Runnable that holds one LiveVideoActivity and, when run, calls its _lambda$afterViews$1 with no
 * arguments. It keeps the activity reachable until the runnable is dropped.
 */
final class LiveVideoActivity$$Lambda$1 implements Runnable {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$1(LiveVideoActivity activity) {
        // Touch listener that hands every view and event to the activity's _lambda$afterViews$10.
        // Its boolean result is returned unchanged, so that method decides whether the touch is
        // consumed.
        this.activity = activity;
    }

    /**
     * Runnable that calls _lambda$loadAuthorAvatarAndNickname$13 on the captured activity. It is
     * separate from $12, so the two runnables reach different bodies inside that loading method.
     */
    private static Runnable get$Lambda(LiveVideoActivity activity) {
        // Captures an activity and a DuduContact at creation time and passes that same contact to
        // _lambda$loadAuthorNickName$14 on run. Later changes to the reference the caller held do
        // not reach this runnable.
        return new LiveVideoActivity$$Lambda$1(activity);
    }

    /**
     * Each call builds a new instance, so two listeners made for the same activity are distinct
     * objects.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$1(activity);
    }

    @Override
    public void run() {
        this.activity._lambda$afterViews$1();
    }
}
