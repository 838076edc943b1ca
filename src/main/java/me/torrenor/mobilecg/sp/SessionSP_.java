/*
 * Holds one "session" string in the private "SessionSP" file with an empty default, written
 * through the chained editor from edit(). LastSessionSP_ uses the same key name in its own file,
 * so neither class sees the other's value.
 */
package me.torrenor.mobilecg.sp;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class SessionSP_ extends SharedPreferencesHelper {

    public SessionSP_(android.content.Context context) {
        super(context.getSharedPreferences("SessionSP", android.content.Context.MODE_PRIVATE));
    }

    public SessionSPEditor_ edit() {
        return new SessionSPEditor_(getSharedPreferences());
    }

    /**
     * An absent key reads as the empty string, so test for empty rather than null.
     */
    public StringPrefField session() {
        return stringField("session", "");
    }

    public static final class SessionSPEditor_ extends EditorHelper<SessionSPEditor_> {

        SessionSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<SessionSPEditor_> session() {
            return stringField("session");
        }

    }

}
