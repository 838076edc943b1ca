package me.torrenor.uisdk.activity;


import me.torrenor.mobilecg.database.entity.DuduContact;

final class LiveVideoActivity$$Lambda$14 implements Runnable {
    private final LiveVideoActivity activity;
    /**
     * Fixed when the runnable is built, even if it is null.
     */
    private final DuduContact contact;

    private LiveVideoActivity$$Lambda$14(LiveVideoActivity activity, DuduContact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, DuduContact contact) {
        return new LiveVideoActivity$$Lambda$14(activity, contact);
    }

    public static Runnable lambdaFactory$(LiveVideoActivity activity, DuduContact contact) {
        return new LiveVideoActivity$$Lambda$14(activity, contact);
    }

    @Override
    public void run() {
        this.activity._lambda$loadAuthorNickName$14(this.contact);
    }
}
