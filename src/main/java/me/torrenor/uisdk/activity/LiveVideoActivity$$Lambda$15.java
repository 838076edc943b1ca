package me.torrenor.uisdk.activity;


final class LiveVideoActivity$$Lambda$15 implements Runnable {
    private final LiveVideoActivity activity;
    private final String value;

    private LiveVideoActivity$$Lambda$15(LiveVideoActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, String value) {
        return new LiveVideoActivity$$Lambda$15(activity, value);
    }

    public static Runnable lambdaFactory$(LiveVideoActivity activity, String value) {
        return new LiveVideoActivity$$Lambda$15(activity, value);
    }

    @Override
    public void run() {
        this.activity._lambda$loadAuthorAvatarFromDuduContact$15(this.value);
    }
}
