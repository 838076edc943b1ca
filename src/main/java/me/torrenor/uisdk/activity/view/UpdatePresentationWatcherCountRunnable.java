/*
 * Packages updateGroupWatcherCounts_ of one BaseChatPresentationView as a Runnable so it can be
 * queued or posted; the runnable adds no checks, so any guard against a finished view has to be in
 * that method.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Runnable bound to one view; each run calls updateGroupWatcherCounts_ on that same view, so the
 * view stays reachable while this object is held.
 */
final class UpdatePresentationWatcherCountRunnable implements Runnable {
    /**
     * Final, so every run targets the same view.
     */
    private final BaseChatPresentationView view;

    private UpdatePresentationWatcherCountRunnable(BaseChatPresentationView baseChatPresentationView) {
        this.view = baseChatPresentationView;
    }

    private static Runnable get$Lambda(BaseChatPresentationView me) {
        return new UpdatePresentationWatcherCountRunnable(me);
    }

    /**
     * Returns a new instance on every call, so two results are never the same object.
     */
    public static Runnable lambdaFactory$(BaseChatPresentationView me) {
        return new UpdatePresentationWatcherCountRunnable(me);
    }

    @Override
    public void run() {
        this.view.updateGroupWatcherCounts_();
    }
}
