package me.torrenor.uisdk.activity;


final class LiveVideoActivity$$Lambda$13 implements Runnable {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$13(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$13(activity);
    }

    public static Runnable lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$13(activity);
    }

    @Override
    public void run() {
        this.activity._lambda$loadAuthorAvatarAndNickname$13();
    }
}
