/*
 * Stores one int, emojiVersion, in the private "UNZipStatusSP" preferences file, read with a
 * default of 0.
 */
package me.torrenor.mobilecg.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public class UNZipStatusSP_
    extends SharedPreferencesHelper {

    public UNZipStatusSP_(Context context) {
        super(context.getSharedPreferences("UNZipStatusSP", Context.MODE_PRIVATE));
    }

    public UNZipStatusSP_.UNZipStatusSPEditor_ edit() {
        return new UNZipStatusSP_.UNZipStatusSPEditor_(getSharedPreferences());
    }

    public IntPrefField emojiVersion() {
        return intField("emojiVersion", 0);
    }

    /**
     * The editor declares no typed setter, so this class offers no way to change emojiVersion;
     * only the base editor's clear() and apply() are available.
     */
    public static final class UNZipStatusSPEditor_
        extends EditorHelper<UNZipStatusSP_.UNZipStatusSPEditor_> {

        UNZipStatusSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

    }

}
