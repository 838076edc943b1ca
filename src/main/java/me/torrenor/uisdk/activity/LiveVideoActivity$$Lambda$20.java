package me.torrenor.uisdk.activity;


/**
 * Captures an activity and an untyped Object, then calls _lambda$updateMessageList$21 with that
 * object on run. No type is checked here, so the target method must accept whatever was captured.
 */
final class LiveVideoActivity$$Lambda$20 implements Runnable {
    private final LiveVideoActivity activity;
    private final Object data;

    private LiveVideoActivity$$Lambda$20(LiveVideoActivity activity, Object data) {
        this.activity = activity;
        this.data = data;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, Object data) {
        return new LiveVideoActivity$$Lambda$20(activity, data);
    }

    public static Runnable lambdaFactory$(LiveVideoActivity activity, Object data) {
        return new LiveVideoActivity$$Lambda$20(activity, data);
    }

    @Override
    public void run() {
        this.activity._lambda$updateMessageList$21(this.data);
    }
}
