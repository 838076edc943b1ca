package me.torrenor.uisdk.activity.view;


/**
 * Runnable bound to one view; each run calls loadImage_ on it.
 */
final class BaseChatPresentationView$$Lambda$5 implements Runnable {
    private final BaseChatPresentationView view;

    private BaseChatPresentationView$$Lambda$5(BaseChatPresentationView baseChatPresentationView) {
        this.view = baseChatPresentationView;
    }

    private static Runnable get$Lambda(BaseChatPresentationView me) {
        return new BaseChatPresentationView$$Lambda$5(me);
    }

    /**
     * Returns a new instance on every call; the view passed in is held for the life of this
     * object.
     */
    public static Runnable lambdaFactory$(BaseChatPresentationView me) {
        return new BaseChatPresentationView$$Lambda$5(me);
    }

    @Override
    public void run() {
        this.view.loadImage_();
    }
}
