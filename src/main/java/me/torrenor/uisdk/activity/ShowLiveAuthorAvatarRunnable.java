/*
 * Packages a showAuthorAvatarAndHeader call on a given LiveVideoActivity with one String argument,
 * so whatever receives the Runnable can run it later.
 */
package me.torrenor.uisdk.activity;


final class ShowLiveAuthorAvatarRunnable implements Runnable {
    private final LiveVideoActivity activity;
    private final String value;

    private ShowLiveAuthorAvatarRunnable(LiveVideoActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, String value) {
        return new ShowLiveAuthorAvatarRunnable(activity, value);
    }

    public static Runnable lambdaFactory$(LiveVideoActivity activity, String value) {
        return new ShowLiveAuthorAvatarRunnable(activity, value);
    }

    @Override
    public void run() {
        // The string is passed exactly as captured, including null.
        this.activity.showAuthorAvatarAndHeader(this.value);
    }
}
