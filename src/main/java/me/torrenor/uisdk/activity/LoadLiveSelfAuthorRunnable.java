/*
 * Lets loadAuthorAvatarAndNickname run the anchor's lookup of its own contact on the background
 * executor.
 */
package me.torrenor.uisdk.activity;


final class LoadLiveSelfAuthorRunnable implements Runnable {
    private final LiveVideoActivity activity;

    private LoadLiveSelfAuthorRunnable(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity) {
        return new LoadLiveSelfAuthorRunnable(activity);
    }

    /**
     * Each call builds a new runnable holding the activity.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity) {
        return new LoadLiveSelfAuthorRunnable(activity);
    }

    @Override
    public void run() {
        this.activity.loadSelfAsAuthor();
    }
}
