/*
 * Hands one SlideSceneResource to BaseChatPresentationView.addSlideResourceAndReloadPages at a
 * later time: the factory pairs the view with the resource, and running the object makes the call
 * on whatever queue or thread the caller chooses.
 */
package me.torrenor.uisdk.activity.view;


import me.torrenor.mobilecg.bean.SlideSceneResource;

/**
 * Runnable binding a view and one SlideSceneResource; each run passes that resource to
 * addSlideResourceAndReloadPages.
 */
final class ShowPresentationSlideRunnable implements Runnable {
    /**
     * Fixed at creation, like the resource.
     */
    private final BaseChatPresentationView view;
    /**
     * Captured at creation; a run uses this reference, so changes made to the resource object
     * before the run are seen.
     */
    private final SlideSceneResource resource;

    private ShowPresentationSlideRunnable(BaseChatPresentationView baseChatPresentationView, SlideSceneResource slideSceneResource) {
        this.view = baseChatPresentationView;
        this.resource = slideSceneResource;
    }

    private static Runnable get$Lambda(BaseChatPresentationView me, SlideSceneResource slideSceneResource) {
        return new ShowPresentationSlideRunnable(me, slideSceneResource);
    }

    /**
     * Builds a new Runnable for each call, keeping both the view and the resource reachable until
     * it is dropped.
     */
    public static Runnable lambdaFactory$(BaseChatPresentationView me, SlideSceneResource slideSceneResource) {
        return new ShowPresentationSlideRunnable(me, slideSceneResource);
    }

    @Override
    public void run() {
        // Each run passes the same resource object again, so two runs mean two calls with it.
        this.view.addSlideResourceAndReloadPages(this.resource);
    }
}
