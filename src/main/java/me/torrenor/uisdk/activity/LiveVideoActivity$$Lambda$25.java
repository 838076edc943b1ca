package me.torrenor.uisdk.activity;


import me.torrenor.mobilecg.database.entity.LineResponseGenericMessage;

/**
 * Holds an activity and a LineResponseGenericMessage and passes that message to
 * _lambda$onResponseLineMessage$26 when run. The class number, 25, differs from the 26 in the
 * method's name.
 */
final class LiveVideoActivity$$Lambda$25 implements Runnable {
    private final LiveVideoActivity activity;
    private final LineResponseGenericMessage message;

    private LiveVideoActivity$$Lambda$25(LiveVideoActivity activity, LineResponseGenericMessage message) {
        this.activity = activity;
        this.message = message;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, LineResponseGenericMessage message) {
        return new LiveVideoActivity$$Lambda$25(activity, message);
    }

    public static Runnable lambdaFactory$(LiveVideoActivity activity, LineResponseGenericMessage message) {
        return new LiveVideoActivity$$Lambda$25(activity, message);
    }

    @Override
    public void run() {
        this.activity._lambda$onResponseLineMessage$26(this.message);
    }
}
