/*
 * AnimationDrawable whose clone builds a new animation with the same bounds, one-shot flag and
 * per-frame durations. Each bitmap frame's Bitmap is wrapped in a new BitmapDrawable.
 */
package me.torrenor.mobilecg.drawables;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 只适用于BitmapDrawable的图形动画
 *
 */
public class CloneableaAnimationDrawable extends AnimationDrawable implements
        Cloneable {

    @Override
    public CloneableaAnimationDrawable clone() {

        CloneableaAnimationDrawable drawable = null;
        // If any exception occurs while building the copy, it is printed and null is returned, so
        // callers must check the result.
        try {
            drawable = new CloneableaAnimationDrawable();
            drawable.setBounds(copyBounds());


            copyFrames(drawable, this);
        } catch (Exception e) {
            e.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    private void copyFrames(AnimationDrawable dst, AnimationDrawable src) {
        int frameCount = src.getNumberOfFrames();
        for (int i = 0; i < frameCount; i++) {
            Drawable frame = src.getFrame(i);
            int duration = src.getDuration(i);
            // Frames that are not BitmapDrawable are skipped. For example, a source of a bitmap
            // frame at 100 ms and a shape frame at 50 ms yields a one-frame clone of 100 ms.
            if (frame instanceof BitmapDrawable) {
                BitmapDrawable newFrame = new BitmapDrawable(
                        ((BitmapDrawable) frame).getBitmap());
                dst.addFrame(newFrame, duration);
            }
        }
        dst.setOneShot(src.isOneShot());
    }
}
