/*
 * Packages a showPraiseMessage call on a LiveVideoActivity so it can be handed off as a Runnable
 * and run later, for example after the caller has already returned.
 */
package me.torrenor.uisdk.activity;


import me.torrenor.mobilecg.database.entity.PraiseGenericMessage;

/**
 * Holds an activity and a PraiseGenericMessage and calls showPraiseMessage with
 * that message when run. The message reference is fixed when the runnable is created, not read
 * again at run time.
 */
final class ShowLivePraiseMessageRunnable implements Runnable {
    private final LiveVideoActivity activity;
    private final PraiseGenericMessage message;

    private ShowLivePraiseMessageRunnable(LiveVideoActivity activity, PraiseGenericMessage message) {
        this.activity = activity;
        this.message = message;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, PraiseGenericMessage message) {
        return new ShowLivePraiseMessageRunnable(activity, message);
    }

    /**
     * Creates a new instance per call and checks nothing, so a null activity fails with a
     * NullPointerException only when run executes, while a null message is passed on as is.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity, PraiseGenericMessage message) {
        return new ShowLivePraiseMessageRunnable(activity, message);
    }

    @Override
    public void run() {
        this.activity.showPraiseMessage(this.message);
    }
}
