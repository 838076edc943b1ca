package me.torrenor.mobilecg.utilscore.apng;

import android.graphics.Bitmap;

/**
 * Receives APNG frames one at a time as they are decoded.
 */
public interface ApngFrameCallback {
    /**
     * @param index  frame number in this pass, from 0
     * @param delay  how long the frame is shown, in ms
     * @param bitmap the full composed image; the decoder draws the next frame into the same bitmap
     * @param frames number of frames in the animation (1 for a plain PNG)
     */
    void onFrameDecoded(int index, int delay, Bitmap bitmap, int frames);
}
