/*
 * Gives typed access to the private "FaceBeautySP" preferences file. The outer class returns read
 * fields with their defaults, and edit() returns a chained editor whose setters write the same
 * keys. Reads go straight to the stored values. Writes are staged on one editor and take effect
 * only once that editor's apply() is called, so set every field before applying. Each key string
 * appears in both reader and editor and must match exactly, or a write lands under a key no reader
 * looks at.
 */
package me.torrenor.mobilecg.sp;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class FaceBeautySP_ extends SharedPreferencesHelper {

    public FaceBeautySP_(android.content.Context context) {
        super(context.getSharedPreferences("FaceBeautySP", android.content.Context.MODE_PRIVATE));
    }

    /**
     * Each call builds a fresh editor over the same file, so chain puts on one instance, e.g.
     * edit().lightLevel().put(20).apply(), for the changes to commit together.
     */
    public FaceBeautySPEditor_ edit() {
        return new FaceBeautySPEditor_(getSharedPreferences());
    }

    public BooleanPrefField isDefault() {
        return booleanField("isDefault", true);
    }

    public BooleanPrefField enable() {
        return booleanField("enable", true);
    }

    /**
     * Reads 15 when the key was never written; colorLevel and epoLevel fall back to 12 in the same
     * way.
     */
    public IntPrefField lightLevel() {
        return intField("lightLevel", 15);
    }

    public IntPrefField colorLevel() {
        return intField("colorLevel", 12);
    }

    public IntPrefField epoLevel() {
        return intField("epoLevel", 12);
    }

    /**
     * Starts false while isDefault and enable start true, so an unwritten file reports those two
     * as true and this one as false.
     */
    public BooleanPrefField isSet() {
        return booleanField("isSet", false);
    }

    public IntPrefField templateIndex() {
        return intField("templateIndex", 1);
    }

    public StringPrefField templateValue() {
        return stringField("templateValue", "");
    }

    public static final class FaceBeautySPEditor_ extends EditorHelper<FaceBeautySPEditor_> {

        FaceBeautySPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<FaceBeautySPEditor_> isDefault() {
            return booleanField("isDefault");
        }

        public BooleanPrefEditorField<FaceBeautySPEditor_> enable() {
            return booleanField("enable");
        }

        public IntPrefEditorField<FaceBeautySPEditor_> lightLevel() {
            return intField("lightLevel");
        }

        public IntPrefEditorField<FaceBeautySPEditor_> colorLevel() {
            return intField("colorLevel");
        }

        public IntPrefEditorField<FaceBeautySPEditor_> epoLevel() {
            return intField("epoLevel");
        }

        public BooleanPrefEditorField<FaceBeautySPEditor_> isSet() {
            return booleanField("isSet");
        }

        public IntPrefEditorField<FaceBeautySPEditor_> templateIndex() {
            return intField("templateIndex");
        }

        public StringPrefEditorField<FaceBeautySPEditor_> templateValue() {
            return stringField("templateValue");
        }

    }

}
