/*
 * Keeps an int, status, and a long, lastSendVerify, in the private "StatusSP" file. The getters
 * fall back to 1 and 0, and the editor from edit() writes both keys with chained puts committed by
 * apply().
 */
package me.torrenor.mobilecg.sp;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public class StatusSP_ extends SharedPreferencesHelper {

    public StatusSP_(android.content.Context context) {
        super(context.getSharedPreferences("StatusSP", android.content.Context.MODE_PRIVATE));
    }

    public StatusSPEditor_ edit() {
        return new StatusSPEditor_(getSharedPreferences());
    }

    /**
     * Defaults to 1, not 0, so an unwritten file already reports a status of 1.
     */
    public IntPrefField status() {
        return intField("status", 1);
    }

    /**
     * Reads 0 until written, and a stored 0 reads the same as no value.
     */
    public LongPrefField lastSendVerify() {
        return longField("lastSendVerify", 0);
    }

    public static final class StatusSPEditor_ extends EditorHelper<StatusSPEditor_> {

        StatusSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<StatusSPEditor_> status() {
            return intField("status");
        }

        /**
         * Shares the key "lastSendVerify" with the getter above; renaming one without the other
         * splits the value.
         */
        public LongPrefEditorField<StatusSPEditor_> lastSendVerify() {
            return longField("lastSendVerify");
        }
    }
}
