package me.torrenor.uisdk.activity.view;


/**
 * Runnable bound to one view; each run calls _lambda$showAddMoreBtnOrNot$1 on it and takes no
 * other state.
 */
final class BaseChatPresentationView$$Lambda$3 implements Runnable {
    private final BaseChatPresentationView view;

    private BaseChatPresentationView$$Lambda$3(BaseChatPresentationView baseChatPresentationView) {
        this.view = baseChatPresentationView;
    }

    private static Runnable get$Lambda(BaseChatPresentationView me) {
        return new BaseChatPresentationView$$Lambda$3(me);
    }

    /**
     * Returns a new instance on every call; the view passed in is held for the life of this
     * object.
     */
    public static Runnable lambdaFactory$(BaseChatPresentationView me) {
        return new BaseChatPresentationView$$Lambda$3(me);
    }

    @Override
    public void run() {
        this.view._lambda$showAddMoreBtnOrNot$1();
    }
}
