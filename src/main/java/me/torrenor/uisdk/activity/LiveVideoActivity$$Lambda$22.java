package me.torrenor.uisdk.activity;


import me.torrenor.mobilecg.database.entity.TextGenericMessage;

/**
 * Captures an activity, a TextGenericMessage and a String, and calls
 * _lambda$onReceiveTextMessage$23 with the message first and the string second. Swapping those two
 * would change which value the target receives as each argument.
 */
final class LiveVideoActivity$$Lambda$22 implements Runnable {
    private final LiveVideoActivity activity;
    private final TextGenericMessage message;
    private final String value;

    private LiveVideoActivity$$Lambda$22(LiveVideoActivity activity, TextGenericMessage message, String value) {
        this.activity = activity;
        this.message = message;
        this.value = value;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, TextGenericMessage message, String value) {
        return new LiveVideoActivity$$Lambda$22(activity, message, value);
    }

    public static Runnable lambdaFactory$(LiveVideoActivity activity, TextGenericMessage message, String value) {
        return new LiveVideoActivity$$Lambda$22(activity, message, value);
    }

    @Override
    public void run() {
        this.activity._lambda$onReceiveTextMessage$23(this.message, this.value);
    }
}
