/*
 * Lets loadOnLineNumber_ hand loadChatRoomInfo to the background executor: each run fetches the
 * room info and posts the members back to the UI thread.
 */
package me.torrenor.uisdk.activity;


/**
 * Runnable that calls loadChatRoomInfo on the activity. Its class number does not
 * match the number in the target method's name, so neither can be found from the other.
 */
final class LoadLiveChatRoomInfoRunnable implements Runnable {
    private final LiveVideoActivity activity;

    private LoadLiveChatRoomInfoRunnable(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity) {
        return new LoadLiveChatRoomInfoRunnable(activity);
    }

    /**
     * Each call builds a new runnable that holds the activity until it has run.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity) {
        return new LoadLiveChatRoomInfoRunnable(activity);
    }

    @Override
    public void run() {
        this.activity.loadChatRoomInfo();
    }
}
