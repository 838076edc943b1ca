package me.torrenor.uisdk.activity;


import me.torrenor.mobilecg.net.protocol.ChatRoomInfo;

/**
 * Captures an activity and a ChatRoomInfo and calls _lambda$null$19 with it on run. The target's
 * name does not say which method built this runnable.
 */
final class LiveVideoActivity$$Lambda$26 implements Runnable {
    private final LiveVideoActivity activity;
    private final ChatRoomInfo info;

    private LiveVideoActivity$$Lambda$26(LiveVideoActivity activity, ChatRoomInfo info) {
        this.activity = activity;
        this.info = info;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, ChatRoomInfo info) {
        return new LiveVideoActivity$$Lambda$26(activity, info);
    }

    public static Runnable lambdaFactory$(LiveVideoActivity activity, ChatRoomInfo info) {
        return new LiveVideoActivity$$Lambda$26(activity, info);
    }

    @Override
    public void run() {
        this.activity._lambda$null$19(this.info);
    }
}
