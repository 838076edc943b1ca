/*
 * Wraps one deferred call to LiveVideoActivity.showTextMessage, with the message and the string
 * both fixed when the runnable is built.
 */
package me.torrenor.uisdk.activity;


import me.torrenor.mobilecg.database.entity.TextGenericMessage;

/**
 * Captures an activity, a TextGenericMessage and a String, and calls
 * showTextMessage with the message first and the string second. Swapping those two
 * would change which value the target receives as each argument.
 */
final class ShowLiveTextMessageRunnable implements Runnable {
    private final LiveVideoActivity activity;
    private final TextGenericMessage message;
    /**
     * Held as given, null included; nothing here checks or trims it.
     */
    private final String value;

    private ShowLiveTextMessageRunnable(LiveVideoActivity activity, TextGenericMessage message, String value) {
        this.activity = activity;
        this.message = message;
        this.value = value;
    }

    private static Runnable get$Lambda(LiveVideoActivity activity, TextGenericMessage message, String value) {
        return new ShowLiveTextMessageRunnable(activity, message, value);
    }

    /**
     * Returns a fresh runnable on each call, so posting the same pair twice runs showTextMessage
     * twice.
     */
    public static Runnable lambdaFactory$(LiveVideoActivity activity, TextGenericMessage message, String value) {
        return new ShowLiveTextMessageRunnable(activity, message, value);
    }

    @Override
    public void run() {
        // Runs on whatever thread executes the runnable; this class does no thread switching
        // itself.
        this.activity.showTextMessage(this.message, this.value);
    }
}
