package me.torrenor.uisdk.activity;


final class LiveVideoActivity$$Lambda$12 implements Runnable {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$12(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$12(activity);
    }

    public static Runnable lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$12(activity);
    }

    @Override
    public void run() {
        this.activity._lambda$loadAuthorAvatarAndNickname$12();
    }
}
