/*
 * Single callback that delivers an integer image count to its implementer.
 */
package me.torrenor.mobilecg.listener;

public interface ImageCountCallback {

    void onImageCount(int count);
}
