/*
 * Declares a slide scene with an id and a set of SlideSceneResource pages. Pages are added from
 * arrays of image paths or one resource at a time, and read by page number or as the current page.
 */
package me.torrenor.mobilecg.handler.interfaces;

import me.torrenor.mobilecg.bean.SlideSceneResource;

public interface ISlideSceneHandler {
    String getSceneId();

    void setSceneId(String sceneId);

    void createScene();

    void addSlideImages(String[] paths);

    /**
     * Returns a boolean, unlike the path-array adders, which return nothing.
     */
    boolean addOneResource(SlideSceneResource sslideSceneResource);

    int getResourcesSize();

    void addMoreSlideImages(String[] paths);

    SlideSceneResource getCurrentPageSlidImage();

    void clearAllImages();

    SlideSceneResource getOneResourceByPage(int currentPage);
}
