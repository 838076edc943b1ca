/*
 * Packages a LiveVideoActivity.showAudienceAvatars call with its activity and list so that
 * whatever receives the Runnable can run it later.
 */
package me.torrenor.uisdk.activity;

import java.util.List;

/**
 * Holds an activity and a raw List and passes that same list to showAudienceAvatars on run.
 * The reference is kept, so changes made to the list before the run are seen.
 */
final class ShowLiveAudienceAvatarsRunnable implements Runnable {
    private final LiveVideoActivity activity;
    private final List list;

    private ShowLiveAudienceAvatarsRunnable(LiveVideoActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, List list) {
        return new ShowLiveAudienceAvatarsRunnable(activity, list);
    }

    /**
     * Creates a new instance per call and checks neither argument, so a null activity fails with a
     * NullPointerException only when run executes.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity, List list) {
        return new ShowLiveAudienceAvatarsRunnable(activity, list);
    }

    @Override
    public void run() {
        this.activity.showAudienceAvatars(this.list);
    }
}
