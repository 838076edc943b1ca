/*
 * Caches three int measurements in the private "ScreenSP" file. Each reads 0 until written, and
 * the editor from edit() stores them with chained puts committed by apply().
 */
package me.torrenor.mobilecg.sp;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public class ScreenSP_ extends SharedPreferencesHelper {

    public ScreenSP_(android.content.Context context) {
        super(context.getSharedPreferences("ScreenSP", android.content.Context.MODE_PRIVATE));
    }

    public ScreenSPEditor_ edit() {
        return new ScreenSPEditor_(getSharedPreferences());
    }

    /**
     * 0 is the unwritten default for width, height and statusBarHeight alike, so a zero read may
     * mean the value was never stored rather than measured.
     */
    public IntPrefField width() {
        return intField("width", 0);
    }

    public IntPrefField height() {
        return intField("height", 0);
    }

    public IntPrefField statusBarHeight() {
        return intField("statusBarHeight", 0);
    }

    public static final class ScreenSPEditor_ extends EditorHelper<ScreenSPEditor_> {

        ScreenSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Setters return the editor, e.g. edit().width().put(1080).height().put(1920).apply()
         * writes both in one commit.
         */
        public IntPrefEditorField<ScreenSPEditor_> width() {
            return intField("width");
        }

        public IntPrefEditorField<ScreenSPEditor_> height() {
            return intField("height");
        }

        public IntPrefEditorField<ScreenSPEditor_> statusBarHeight() {
            return intField("statusBarHeight");
        }

    }

}
