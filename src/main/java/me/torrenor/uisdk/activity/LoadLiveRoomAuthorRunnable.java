/*
 * Lets loadAuthorAvatarAndNickname run a viewer's lookup of the room's anchor on the background
 * executor.
 */
package me.torrenor.uisdk.activity;


final class LoadLiveRoomAuthorRunnable implements Runnable {
    private final LiveVideoActivity activity;

    private LoadLiveRoomAuthorRunnable(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity) {
        return new LoadLiveRoomAuthorRunnable(activity);
    }

    /**
     * Each call builds a new runnable holding the activity.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity) {
        return new LoadLiveRoomAuthorRunnable(activity);
    }

    @Override
    public void run() {
        this.activity.loadAuthorFromRoom();
    }
}
