/*
 * Packages a showLineResponse call on a LiveVideoActivity with one LineResponseGenericMessage, so
 * it can be passed around as a Runnable and run later. Both references are final and fixed at
 * construction.
 */
package me.torrenor.uisdk.activity;


import me.torrenor.mobilecg.database.entity.LineResponseGenericMessage;

/**
 * Holds an activity and a LineResponseGenericMessage and passes that message to
 * showLineResponse when run. The class number, 25, differs from the 26 in the
 * method's name.
 */
final class ShowLiveLineResponseRunnable implements Runnable {
    private final LiveVideoActivity activity;
    private final LineResponseGenericMessage message;

    private ShowLiveLineResponseRunnable(LiveVideoActivity activity, LineResponseGenericMessage message) {
        this.activity = activity;
        this.message = message;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, LineResponseGenericMessage message) {
        return new ShowLiveLineResponseRunnable(activity, message);
    }

    /**
     * Returns a new instance per call without checking its arguments, so a null activity fails
     * with a NullPointerException only when run executes.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity, LineResponseGenericMessage message) {
        return new ShowLiveLineResponseRunnable(activity, message);
    }

    @Override
    public void run() {
        this.activity.showLineResponse(this.message);
    }
}
