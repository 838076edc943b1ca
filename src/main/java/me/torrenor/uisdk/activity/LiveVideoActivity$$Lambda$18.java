package me.torrenor.uisdk.activity;

import java.util.List;

/**
 * Holds an activity and a raw List and passes that same list to _lambda$initAvatarList$18 on run.
 * The reference is kept, so changes made to the list before the run are seen.
 */
final class LiveVideoActivity$$Lambda$18 implements Runnable {
    private final LiveVideoActivity activity;
    private final List list;

    private LiveVideoActivity$$Lambda$18(LiveVideoActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, List list) {
        return new LiveVideoActivity$$Lambda$18(activity, list);
    }

    public static Runnable lambdaFactory$(LiveVideoActivity activity, List list) {
        return new LiveVideoActivity$$Lambda$18(activity, list);
    }

    @Override
    public void run() {
        this.activity._lambda$initAvatarList$18(this.list);
    }
}
