/*
 * Packages a showLineRequest call on a LiveVideoActivity so it can be handed off as a Runnable and
 * run later, on whatever thread or queue receives it.
 */
package me.torrenor.uisdk.activity;


import me.torrenor.mobilecg.database.entity.RequestGuestGenericMessage;

/**
 * Captures an activity, a RequestGuestGenericMessage and a String, and calls
 * showLineRequest with the message first and the string second. Both values are
 * fixed when the runnable is created.
 */
final class ShowLiveLineRequestRunnable implements Runnable {
    private final LiveVideoActivity activity;
    private final RequestGuestGenericMessage message;
    private final String value;

    private ShowLiveLineRequestRunnable(LiveVideoActivity activity, RequestGuestGenericMessage message, String value) {
        this.activity = activity;
        this.message = message;
        this.value = value;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, RequestGuestGenericMessage message, String value) {
        return new ShowLiveLineRequestRunnable(activity, message, value);
    }

    /**
     * Creates a new instance on every call and checks no argument, so a null activity fails with a
     * NullPointerException only when run executes. A null message or string is passed on as is.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity, RequestGuestGenericMessage message, String value) {
        return new ShowLiveLineRequestRunnable(activity, message, value);
    }

    @Override
    public void run() {
        this.activity.showLineRequest(this.message, this.value);
    }
}
