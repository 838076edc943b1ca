/*
 * Adapts LiveVideoActivity.initPraiseDivergeView to the Runnable interface, so the caller decides
 * when the praise view setup happens. The private constructor leaves the factory methods as the
 * way to build one.
 */
package me.torrenor.uisdk.activity;


/**
 * Runnable that holds one LiveVideoActivity and, when run, calls its initPraiseDivergeView with no
 * arguments. It keeps the activity reachable until the runnable is dropped.
 */
final class InitLiveDivergeViewRunnable implements Runnable {
    /**
     * Final and set once, so every run targets the same activity instance.
     */
    private final LiveVideoActivity activity;

    private InitLiveDivergeViewRunnable(LiveVideoActivity activity) {
        // Touch listener that hands every view and event to the activity's handlePreviewTouch.
        // Its boolean result is returned unchanged, so that method decides whether the touch is
        // consumed.
        this.activity = activity;
    }

    /**
     * Runnable that calls loadSelfAsAuthor on the captured activity. It is
     * separate from LoadLiveRoomAuthorRunnable, so the two runnables reach different bodies inside that loading method.
     */
    private static Runnable get$Lambda(LiveVideoActivity activity) {
        // Captures an activity and a DuduContact at creation time and passes that same contact to
        // showAuthorNickName on run. Later changes to the reference the caller held do
        // not reach this runnable.
        return new InitLiveDivergeViewRunnable(activity);
    }

    /**
     * Each call builds a new instance, so two listeners made for the same activity are distinct
     * objects.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity) {
        return new InitLiveDivergeViewRunnable(activity);
    }

    @Override
    public void run() {
        // Runs on whatever thread executes the runnable; nothing here switches threads.
        this.activity.initPraiseDivergeView();
    }
}
