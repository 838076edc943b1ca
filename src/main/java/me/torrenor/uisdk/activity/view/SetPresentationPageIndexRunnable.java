/*
 * Defers BaseChatPresentationView.setPageIndexInfo_ into a Runnable, so that call can be posted
 * and made later with no arguments.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Runnable bound to one view; each run calls setPageIndexInfo_ on it.
 */
final class SetPresentationPageIndexRunnable implements Runnable {
    private final BaseChatPresentationView view;

    private SetPresentationPageIndexRunnable(BaseChatPresentationView baseChatPresentationView) {
        this.view = baseChatPresentationView;
    }

    private static Runnable get$Lambda(BaseChatPresentationView me) {
        return new SetPresentationPageIndexRunnable(me);
    }

    /**
     * Returns a new instance on every call; the view passed in is held for the life of this
     * object.
     */
    public static Runnable lambdaFactory$(BaseChatPresentationView me) {
        return new SetPresentationPageIndexRunnable(me);
    }

    @Override
    public void run() {
        // Captures no index, so the result depends only on the view's state at run time.
        this.view.setPageIndexInfo_();
    }
}
