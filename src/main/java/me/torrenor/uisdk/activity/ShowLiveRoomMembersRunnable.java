/*
 * Wraps one deferred call to LiveVideoActivity.showRoomMembers with a ChatRoomInfo fixed at
 * creation, so the call can be handed to anything that takes a Runnable.
 */
package me.torrenor.uisdk.activity;


import me.torrenor.mobilecg.net.protocol.ChatRoomInfo;

/**
 * Captures an activity and a ChatRoomInfo and calls showRoomMembers with it on run. The target's
 * name does not say which method built this runnable.
 */
final class ShowLiveRoomMembersRunnable implements Runnable {
    private final LiveVideoActivity activity;
    private final ChatRoomInfo info;

    private ShowLiveRoomMembersRunnable(LiveVideoActivity activity, ChatRoomInfo info) {
        this.activity = activity;
        this.info = info;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, ChatRoomInfo info) {
        return new ShowLiveRoomMembersRunnable(activity, info);
    }

    /**
     * Every call builds a new instance; nothing is cached.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity, ChatRoomInfo info) {
        return new ShowLiveRoomMembersRunnable(activity, info);
    }

    @Override
    public void run() {
        // The captured reference goes through as is; a null info reaches showRoomMembers
        // unchanged.
        this.activity.showRoomMembers(this.info);
    }
}
