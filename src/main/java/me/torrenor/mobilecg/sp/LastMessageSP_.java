/*
 * Stores one long under key "id" in the private "LastMessageSP" file. The getter yields 0 when the
 * key was never written, and edit().id().put(n).apply() persists a new value.
 */
package me.torrenor.mobilecg.sp;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public class LastMessageSP_ extends SharedPreferencesHelper {

    public LastMessageSP_(android.content.Context context) {
        super(context.getSharedPreferences("LastMessageSP", android.content.Context.MODE_PRIVATE));
    }

    public LastMessageSPEditor_ edit() {
        return new LastMessageSPEditor_(getSharedPreferences());
    }

    /**
     * The default 0 is returned both before any write and after the key is removed, so a stored 0
     * cannot be told apart from no value.
     */
    public LongPrefField id() {
        return longField("id", 0);
    }

    public static final class LastMessageSPEditor_ extends EditorHelper<LastMessageSPEditor_> {

        LastMessageSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public LongPrefEditorField<LastMessageSPEditor_> id() {
            return longField("id");
        }

    }

}
