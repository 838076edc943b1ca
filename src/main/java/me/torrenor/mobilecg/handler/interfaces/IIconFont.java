/*
 * Declares a single getter returning the Android Typeface used as the icon font.
 */
package me.torrenor.mobilecg.handler.interfaces;

import android.graphics.Typeface;

public interface IIconFont {
    Typeface getIconFont();
}
