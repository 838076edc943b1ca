/*
 * Immutable event holding the preview surface's new width and height, both fixed when created and
 * read through getters.
 */
package me.torrenor.mobilecg.events;

/**
 * The chat video preview's surface got a new size.
 */
public class ChatPreviewSurfaceChangedEvent {

    private final int width;
    private final int height;

    public ChatPreviewSurfaceChangedEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
