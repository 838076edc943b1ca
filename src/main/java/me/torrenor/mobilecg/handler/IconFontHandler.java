/*
 * Loads the app's icon typeface from assets on first request and keeps it in a single shared
 * instance.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.graphics.Typeface;

import me.torrenor.mobilecg.handler.interfaces.IIconFont;

public class IconFontHandler implements IIconFont {
    Context context;
    private Typeface iconFont = null;
    private static IconFontHandler instance_;

    private IconFontHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static IconFontHandler getInstance_(Context context) {
        if (instance_ != null) {
            return instance_;
        }
        return instance_ = newInstance_(context);
    }

    public static synchronized IconFontHandler newInstance_(Context context) {
        if (instance_ == null) {
            // Only the application context is kept, so the singleton does not hold the caller's
            // own context.
            instance_ = new IconFontHandler(context.getApplicationContext());
        }
        return instance_;
    }

    @Override
    public Typeface getIconFont() {
        // The first call reads the font file; later calls return the cached Typeface.
        if (null == iconFont) {
            iconFont = Typeface.createFromAsset(context.getAssets(), "TorreNorIcon.ttf");
        }
        return iconFont;
    }
}
