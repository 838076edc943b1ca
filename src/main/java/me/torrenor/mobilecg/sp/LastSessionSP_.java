/*
 * Holds one "session" string in the private "LastSessionSP" file, read with an empty default and
 * written through the chained editor from edit(). SessionSP_ uses the same key name in a separate
 * file, so the two values never overwrite each other.
 */
package me.torrenor.mobilecg.sp;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class LastSessionSP_ extends SharedPreferencesHelper {

    public LastSessionSP_(android.content.Context context) {
        super(context.getSharedPreferences("LastSessionSP", android.content.Context.MODE_PRIVATE));
    }

    public LastSessionSPEditor_ edit() {
        return new LastSessionSPEditor_(getSharedPreferences());
    }

    /**
     * Reads the empty string rather than null when no session was saved.
     */
    public StringPrefField session() {
        return stringField("session", "");
    }

    public static final class LastSessionSPEditor_ extends EditorHelper<LastSessionSPEditor_> {

        LastSessionSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<LastSessionSPEditor_> session() {
            return stringField("session");
        }

    }

}
