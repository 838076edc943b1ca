/*
 * Gives typed access to the private "PhoneSP" file, which holds four keys of three types: an int,
 * two booleans and a long. Getters supply the defaults below when a key is absent. edit() returns
 * an editor whose typed setters are chained and then committed with apply(). Reader and editor
 * must use the same key strings for a value to round-trip.
 */
package me.torrenor.mobilecg.sp;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public class PhoneSP_ extends SharedPreferencesHelper {

    public PhoneSP_(android.content.Context context) {
        super(context.getSharedPreferences("PhoneSP", android.content.Context.MODE_PRIVATE));
    }

    public PhoneSPEditor_ edit() {
        return new PhoneSPEditor_(getSharedPreferences());
    }

    /**
     * Reads 2 until a value is stored, so it is not 0 on a fresh file.
     */
    public IntPrefField cpuCapacity() {
        return intField("cpuCapacity", 2);
    }

    public BooleanPrefField local() {
        return booleanField("local", true);
    }

    /**
     * The long default 0 marks a key never written, and a stored value of 0 looks the same.
     */
    public LongPrefField lastUpdate() {
        return longField("lastUpdate", 0);
    }

    /**
     * Starts false, unlike local, which starts true.
     */
    public BooleanPrefField exclusiveDialogHide() {
        return booleanField("exclusiveDialogHide", false);
    }

    public static final class PhoneSPEditor_ extends EditorHelper<PhoneSPEditor_> {

        PhoneSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<PhoneSPEditor_> cpuCapacity() {
            return intField("cpuCapacity");
        }

        public BooleanPrefEditorField<PhoneSPEditor_> local() {
            return booleanField("local");
        }

        public LongPrefEditorField<PhoneSPEditor_> lastUpdate() {
            return longField("lastUpdate");
        }

        public BooleanPrefEditorField<PhoneSPEditor_> exclusiveDialogHide() {
            return booleanField("exclusiveDialogHide");
        }

    }

}
