/*
 * Stores the given slide scene resource as the event data when the event is constructed.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.bean.SlideSceneResource;

public class SlideResourceUploadEvent extends BaseEvent<SlideSceneResource> {

    public SlideResourceUploadEvent(SlideSceneResource slideSceneResource) {
        setData(slideSceneResource);
    }
    
}
