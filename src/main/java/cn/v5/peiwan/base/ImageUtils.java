/*
 * Pairs a raw-resource decoder for view backgrounds with a release step that detaches and recycles
 * the bitmap, so a background made by decodeToDrawable can be freed when its view goes away.
 */
package cn.v5.peiwan.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.RawRes;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Backgrounds decoded from raw images, and their release once the view goes away.
 */
public class ImageUtils {

    /**
     * Decodes the whole resource at full size; the stream is closed in finally whether decoding
     * succeeds or throws.
     */
    public static Drawable decodeToDrawable(View view, @RawRes int image) {
        InputStream in = view.getResources().openRawResource(image);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return new BitmapDrawable(view.getResources(), bitmap);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to release
            }
        }
    }

    /**
     * Takes the background off the view and frees its bitmap.
     */
    public static void releaseBackground(View view) {
        Drawable background = view.getBackground();
        // Detached first so the view never draws the bitmap after it is recycled; the bitmap must
        // not be in use by another view.
        view.setBackground(null);
        if (background instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
