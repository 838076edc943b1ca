/*
 * Wraps one deferred call to LiveVideoActivity.applyMessageListUpdate with a value fixed when the
 * runnable is built.
 */
package me.torrenor.uisdk.activity;


/**
 * Captures an activity and an untyped Object, then calls applyMessageListUpdate with that
 * object on run. No type is checked here, so the target method must accept whatever was captured.
 */
final class UpdateLiveMessageListRunnable implements Runnable {
    private final LiveVideoActivity activity;
    /**
     * Kept as a plain reference, so the run sees the object's state at run time, not at capture.
     */
    private final Object data;

    private UpdateLiveMessageListRunnable(LiveVideoActivity activity, Object data) {
        this.activity = activity;
        this.data = data;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, Object data) {
        return new UpdateLiveMessageListRunnable(activity, data);
    }

    /**
     * A new runnable is built on every call, even for the same activity and data.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity, Object data) {
        return new UpdateLiveMessageListRunnable(activity, data);
    }

    @Override
    public void run() {
        // Null data is passed straight through.
        this.activity.applyMessageListUpdate(this.data);
    }
}
