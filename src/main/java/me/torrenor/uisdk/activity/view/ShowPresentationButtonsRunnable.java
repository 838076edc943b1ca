/*
 * Defers BaseChatPresentationView.applyPresenterButtonsVisibility, so the button update can be
 * queued and made later against the view captured at creation.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Runnable bound to one view; each run calls applyPresenterButtonsVisibility on it and takes no
 * other state.
 */
final class ShowPresentationButtonsRunnable implements Runnable {
    private final BaseChatPresentationView view;

    private ShowPresentationButtonsRunnable(BaseChatPresentationView baseChatPresentationView) {
        this.view = baseChatPresentationView;
    }

    private static Runnable get$Lambda(BaseChatPresentationView me) {
        return new ShowPresentationButtonsRunnable(me);
    }

    /**
     * Returns a new instance on every call; the view passed in is held for the life of this
     * object.
     */
    public static Runnable lambdaFactory$(BaseChatPresentationView me) {
        return new ShowPresentationButtonsRunnable(me);
    }

    @Override
    public void run() {
        // Every run repeats the call, and since nothing else is captured, the outcome follows the
        // view's state at that moment.
        this.view.applyPresenterButtonsVisibility();
    }
}
