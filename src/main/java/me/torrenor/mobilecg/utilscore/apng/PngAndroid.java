/*
 * Decodes PNG and APNG streams into Android bitmaps by plugging FrameComposer into PngReader. The
 * reader reports the header, the frame count and each frame's sub-image with its offset. The
 * composer keeps one canvas-backed output bitmap, which it updates and passes to an
 * ApngFrameCallback. readDrawable collects copies of every frame into a drawable, while
 * createFrameDecoder leaves the pacing to the caller. The composer's dispose state carries from
 * one frame to the next, so frames must be fed in stream order.
 */
package me.torrenor.mobilecg.utilscore.apng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.drawables.CloneableaAnimationDrawable;
import net.ellerton.japng.error.PngException;
import net.ellerton.japng.reader.PngReader;

/**
 * Android side of PNG/APNG reading: composes the reader's frames onto one full-size bitmap by the
 * APNG dispose and blend rules, and hands the results out as a drawable or frame by frame.
 */
public class PngAndroid {

    /**
     * Reads the whole stream and closes it. An APNG gives a looping CloneableaAnimationDrawable of
     * BitmapDrawable frames, a plain PNG a BitmapDrawable, and a stream without frames null.
     */
    public static Drawable readDrawable(Context context, InputStream is) throws PngException, IOException {
        // Filled by the callback during decoding; index i of bitmaps and of delays always belongs
        // to the same frame.
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        final List<Integer> delays = new ArrayList<Integer>();
        try {
            PngFrameReadHelper.FrameDecoder decoder = PngFrameReadHelper.createDecoder(is,
                    new PngReader(new FrameComposer(new ApngFrameCallback() {
                        @Override
                        public void onFrameDecoded(int index, int delay, Bitmap bitmap, int frames) {
                            // Copied because the composer keeps drawing into the same output
                            // bitmap. Without the copy, every entry would be that one bitmap and
                            // show the last frame.
                            bitmaps.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                            delays.add(delay);
                        }
                    })));
            // The body is empty: each call decodes into the callback, and the loop ends when
            // fetchNextFrame returns true.
            while (!decoder.fetchNextFrame()) {
            }
        } finally {
            // Runs even when decoding throws, so the stream is always closed here.
            is.close();
        }

        if (bitmaps.isEmpty()) {
            return null;
        }
        // A one-frame result, from a plain PNG or a single-frame APNG, is shown as a still image.
        if (bitmaps.size() == 1) {
            return new BitmapDrawable(context.getResources(), bitmaps.get(0));
        }
        CloneableaAnimationDrawable drawable = new CloneableaAnimationDrawable();
        for (int i = 0; i < bitmaps.size(); i++) {
            // The delays are already in milliseconds, the unit addFrame takes.
            drawable.addFrame(new BitmapDrawable(context.getResources(), bitmaps.get(i)), delays.get(i));
        }
        drawable.setOneShot(false);
        return drawable;
    }

    /**
     * A decoder that hands each frame to the callback as fetchNextFrame reaches it. The stream is
     * closed if its signature is not PNG.
     */
    public static PngFrameReadHelper.FrameDecoder createFrameDecoder(Context context, InputStream is,
                                                                     ApngFrameCallback callback)
            throws PngException, IOException {
        try {
            // If the signature check throws PngException, the stream is closed below. On success
            // it stays open for the returned decoder to read.
            return PngFrameReadHelper.createDecoder(is, new PngReader(new FrameComposer(callback)));
        } catch (PngException e) {
            is.close();
            throw e;
        }
    }

    /**
     * Draws each frame into the output bitmap at its offset, after undoing the previous frame as
     * its dispose op says, and passes the output on.
     */
    private static class FrameComposer implements PngReader.FrameProcessor {
        private final ApngFrameCallback callback;
        private Bitmap output;
        private Canvas canvas;
        /**
         * Stays 1 unless processAnimationControl is called, which is why a plain PNG reports one
         * frame.
         */
        private int frames = 1;
        private int index = 0;
        /**
         * The dispose op of the frame drawn last. It is applied at the start of the next
         * processFrame, not right after drawing, so the callback sees each frame as drawn.
         */
        private int lastDispose = PngReader.DISPOSE_NONE;
        private Rect lastRect;
        /**
         * A copy of the output taken before a DISPOSE_PREVIOUS frame is drawn, restored when the
         * next frame starts; null otherwise.
         */
        private Bitmap saved;

        FrameComposer(ApngFrameCallback callback) {
            this.callback = callback;
        }

        @Override
        public void processHeader(int width, int height) {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(output);
        }

        @Override
        public void processAnimationControl(int numFrames) {
            frames = numFrames;
        }

        @Override
        public void processFrame(Bitmap frame, int x, int y, int delay, int disposeOp, int blendOp) {
            // For example, if frame 0 disposes BACKGROUND over rect (10,10,50,50), that rect is
            // cleared to transparent when frame 1 arrives, and the rest of the image is kept.
            if (lastDispose == PngReader.DISPOSE_BACKGROUND) {
                clear(lastRect);
            } else if (lastDispose == PngReader.DISPOSE_PREVIOUS && saved != null) {
                // Clears everything first, so transparent pixels in saved replace what the last
                // frame left instead of blending over it.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(saved, 0, 0, null);
            }
            // The first frame has no previous image, so "previous" means clearing it.
            if (index == 0 && disposeOp == PngReader.DISPOSE_PREVIOUS) {
                disposeOp = PngReader.DISPOSE_BACKGROUND;
            }
            // Taken after the previous dispose was applied and before this frame is drawn, which
            // is the image DISPOSE_PREVIOUS must return to.
            saved = disposeOp == PngReader.DISPOSE_PREVIOUS ? output.copy(Bitmap.Config.ARGB_8888, false) : null;

            Rect rect = new Rect(x, y, x + frame.getWidth(), y + frame.getHeight());
            // BLEND_SOURCE replaces the region, so it is cleared first. Otherwise drawBitmap's
            // default source-over blends the frame onto what is already there.
            if (blendOp == PngReader.BLEND_SOURCE) {
                clear(rect);
            }
            canvas.drawBitmap(frame, x, y, null);
            // The reader's sub-image is not used again once drawn; the callback only ever gets
            // output.
            frame.recycle();
            lastDispose = disposeOp;
            lastRect = rect;

            // The callback gets the shared output bitmap, which the next processFrame will change.
            callback.onFrameDecoded(index++, delay, output, frames);
        }

        private void clear(Rect rect) {
            // The clip is saved and restored so that later draws are not limited to rect.
            canvas.save();
            canvas.clipRect(rect);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.restore();
        }
    }
}
