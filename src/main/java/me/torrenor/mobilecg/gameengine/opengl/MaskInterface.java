/*
 * Contract for anything that accepts a mask bitmap; GLYUVVideoFrame implements it.
 */
package me.torrenor.mobilecg.gameengine.opengl;

public interface MaskInterface {
    void setMaskBitmap(BitmapData bitmapData);
}
