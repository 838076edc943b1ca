/*
 * Wraps a LiveVideoActivity so its closePageOnDelayTimeout can be scheduled or posted wherever a
 * Runnable is accepted.
 */
package me.torrenor.uisdk.activity;


/**
 * Runnable that calls closePageOnDelayTimeout on the captured activity.
 */
final class DelayCloseLiveVideoTask implements Runnable {
    private final LiveVideoActivity activity;

    private DelayCloseLiveVideoTask(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity) {
        return new DelayCloseLiveVideoTask(activity);
    }

    /**
     * Builds a new instance on every call; a caller must keep the returned object to cancel or
     * compare it later.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity) {
        return new DelayCloseLiveVideoTask(activity);
    }

    @Override
    public void run() {
        this.activity.closePageOnDelayTimeout();
    }
}
