/*
 * Turns a request for one presentation page's slide resource into a Runnable: the factory fixes
 * the view and the page index, and the later run asks that view to fetch the resource for that
 * page.
 */
package me.torrenor.uisdk.activity.view;


/**
 * Runnable binding a view and an int index fixed at creation; each run passes that index to
 * fetchSlideResourceOfPage.
 */
final class LoadPresentationPageRunnable implements Runnable {
    private final BaseChatPresentationView view;
    /**
     * Captured when the object is built and never changed, so the index a later run uses is the
     * one given at creation.
     */
    private final int index;

    private LoadPresentationPageRunnable(BaseChatPresentationView baseChatPresentationView, int i) {
        this.view = baseChatPresentationView;
        this.index = i;
    }

    private static Runnable get$Lambda(BaseChatPresentationView me, int index) {
        return new LoadPresentationPageRunnable(me, index);
    }

    /**
     * Builds a new Runnable for each call; nothing is cached or shared between indexes.
     */
    public static Runnable lambdaFactory$(BaseChatPresentationView me, int index) {
        return new LoadPresentationPageRunnable(me, index);
    }

    @Override
    public void run() {
        // The index is passed on as given and is not checked here against any page count, so any
        // range rule rests with fetchSlideResourceOfPage.
        this.view.fetchSlideResourceOfPage(this.index);
    }
}
