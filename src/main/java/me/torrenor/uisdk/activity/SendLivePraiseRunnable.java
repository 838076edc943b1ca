/*
 * Lets callers pass the static LiveVideoActivity.sendLivePraiseMessage call wherever a Runnable is
 * expected, so whoever receives it can run it later.
 */
package me.torrenor.uisdk.activity;


/**
 * Captures nothing and calls the static sendLivePraiseMessage, so a single shared instance serves
 * every caller.
 */
final class SendLivePraiseRunnable implements Runnable {
    /**
     * Created eagerly when the class is initialized, so it is never null.
     */
    private static final SendLivePraiseRunnable instance = new SendLivePraiseRunnable();

    private SendLivePraiseRunnable() {
    }

    /**
     * Returns the same object on every call.
     */
    public static Runnable lambdaFactory$() {
        return instance;
    }

    @Override
    public void run() {
        LiveVideoActivity.sendLivePraiseMessage();
    }
}
