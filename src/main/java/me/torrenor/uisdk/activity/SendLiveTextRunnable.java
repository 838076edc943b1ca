/*
 * Puts off a call to the static LiveVideoActivity.sendLiveTextMessage until run, carrying only the
 * text to send; each factory call creates a new object.
 */
package me.torrenor.uisdk.activity;


/**
 * Captures only the text, with no activity, and passes it to the static sendLiveTextMessage.
 * The text is fixed when the runnable is built.
 */
final class SendLiveTextRunnable implements Runnable {
    /**
     * May be null; the reference is passed on exactly as captured.
     */
    private final String text;

    private SendLiveTextRunnable(String text) {
        this.text = text;
    }

    private static Runnable get$Lambda(String text) {
        return new SendLiveTextRunnable(text);
    }

    public static Runnable lambdaFactory$(String text) {
        return new SendLiveTextRunnable(text);
    }

    @Override
    public void run() {
        LiveVideoActivity.sendLiveTextMessage(this.text);
    }
}
