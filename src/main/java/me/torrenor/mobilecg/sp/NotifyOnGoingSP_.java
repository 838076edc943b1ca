/*
 * Persists one boolean, "showNotify", in the private "NotifyOnGoingSP" file. The reader and the
 * editor from edit() name the same key, and a put reaches storage only after apply().
 */
package me.torrenor.mobilecg.sp;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public class NotifyOnGoingSP_ extends SharedPreferencesHelper {

    public NotifyOnGoingSP_(android.content.Context context) {
        super(context.getSharedPreferences("NotifyOnGoingSP", android.content.Context.MODE_PRIVATE));
    }

    public NotifyOnGoingSPEditor_ edit() {
        return new NotifyOnGoingSPEditor_(getSharedPreferences());
    }

    /**
     * Defaults to true, so an unwritten file reads as enabled; storing false is the only way to
     * make it read false.
     */
    public BooleanPrefField showNotify() {
        return booleanField("showNotify", true);
    }

    public static final class NotifyOnGoingSPEditor_ extends EditorHelper<NotifyOnGoingSPEditor_> {

        NotifyOnGoingSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<NotifyOnGoingSPEditor_> showNotify() {
            return booleanField("showNotify");
        }

    }

}
