/*
 * Wraps BaseChatPresentationView.loadImage_ as a Runnable, so image loading can be queued and run
 * later against the view captured now.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Runnable bound to one view; each run calls loadImage_ on it.
 */
final class LoadPresentationImagesRunnable implements Runnable {
    private final BaseChatPresentationView view;

    private LoadPresentationImagesRunnable(BaseChatPresentationView baseChatPresentationView) {
        this.view = baseChatPresentationView;
    }

    private static Runnable get$Lambda(BaseChatPresentationView me) {
        return new LoadPresentationImagesRunnable(me);
    }

    /**
     * Returns a new instance on every call; the view passed in is held for the life of this
     * object.
     */
    public static Runnable lambdaFactory$(BaseChatPresentationView me) {
        return new LoadPresentationImagesRunnable(me);
    }

    @Override
    public void run() {
        // Takes no arguments, so what gets loaded depends on the view's state at the moment this
        // runs.
        this.view.loadImage_();
    }
}
