/*
 * Packages a showAuthorNickName call on a LiveVideoActivity with its DuduContact, so it can be
 * handed off as a Runnable and run later.
 */
package me.torrenor.uisdk.activity;


import me.torrenor.mobilecg.database.entity.DuduContact;

final class ShowLiveAuthorNickNameRunnable implements Runnable {
    private final LiveVideoActivity activity;
    /**
     * Fixed when the runnable is built, even if it is null.
     */
    private final DuduContact contact;

    private ShowLiveAuthorNickNameRunnable(LiveVideoActivity activity, DuduContact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, DuduContact contact) {
        return new ShowLiveAuthorNickNameRunnable(activity, contact);
    }

    /**
     * Returns a new instance per call and checks nothing, so a null activity fails with a
     * NullPointerException only once run executes.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity, DuduContact contact) {
        return new ShowLiveAuthorNickNameRunnable(activity, contact);
    }

    @Override
    public void run() {
        this.activity.showAuthorNickName(this.contact);
    }
}
