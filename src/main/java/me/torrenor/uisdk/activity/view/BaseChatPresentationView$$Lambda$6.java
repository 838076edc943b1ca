package me.torrenor.uisdk.activity.view;


import me.torrenor.mobilecg.bean.SlideSceneResource;

/**
 * Runnable binding a view and one SlideSceneResource; each run passes that resource to
 * _lambda$showImage$2.
 */
final class BaseChatPresentationView$$Lambda$6 implements Runnable {
    private final BaseChatPresentationView view;
    /**
     * Captured at creation; a run uses this reference, so changes made to the resource object
     * before the run are seen.
     */
    private final SlideSceneResource resource;

    private BaseChatPresentationView$$Lambda$6(BaseChatPresentationView baseChatPresentationView, SlideSceneResource slideSceneResource) {
        this.view = baseChatPresentationView;
        this.resource = slideSceneResource;
    }

    private static Runnable get$Lambda(BaseChatPresentationView me, SlideSceneResource slideSceneResource) {
        return new BaseChatPresentationView$$Lambda$6(me, slideSceneResource);
    }

    /**
     * Builds a new Runnable for each call, keeping both the view and the resource reachable until
     * it is dropped.
     */
    public static Runnable lambdaFactory$(BaseChatPresentationView me, SlideSceneResource slideSceneResource) {
        return new BaseChatPresentationView$$Lambda$6(me, slideSceneResource);
    }

    @Override
    public void run() {
        this.view._lambda$showImage$2(this.resource);
    }
}
