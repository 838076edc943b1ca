package me.torrenor.uisdk.activity;


/**
 * Captures only the text, with no activity, and passes it to the static _lambda$sendInputText$17.
 * The text is fixed when the runnable is built.
 */
final class LiveVideoActivity$$Lambda$17 implements Runnable {
    private final String text;

    private LiveVideoActivity$$Lambda$17(String text) {
        this.text = text;
    }

    private static Runnable get$Lambda(String text) {
        return new LiveVideoActivity$$Lambda$17(text);
    }

    public static Runnable lambdaFactory$(String text) {
        return new LiveVideoActivity$$Lambda$17(text);
    }

    @Override
    public void run() {
        LiveVideoActivity._lambda$sendInputText$17(this.text);
    }
}
