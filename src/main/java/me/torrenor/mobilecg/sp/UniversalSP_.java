/*
 * Holds two values in the private "UniversalSP" preferences file: the hasLogoinSuccess flag,
 * defaulting to false, and an appId string, defaulting to empty. Both can be read here, but the
 * editor from edit() only sets hasLogoinSuccess, and that change is stored once apply() is called.
 */
package me.torrenor.mobilecg.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class UniversalSP_
    extends SharedPreferencesHelper {

    public UniversalSP_(Context context) {
        super(context.getSharedPreferences("UniversalSP", Context.MODE_PRIVATE));
    }

    public UniversalSP_.UniversalSPEditor_ edit() {
        return new UniversalSP_.UniversalSPEditor_(getSharedPreferences());
    }

    public BooleanPrefField hasLogoinSuccess() {
        return booleanField("hasLogoinSuccess", false);
    }

    public StringPrefField appId() {
        // Returns the empty string rather than null when no appId has been stored, so callers
        // testing for absence must check for emptiness.
        return stringField("appId", "");
    }

    public static final class UniversalSPEditor_
        extends EditorHelper<UniversalSP_.UniversalSPEditor_> {

        UniversalSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<UniversalSP_.UniversalSPEditor_> hasLogoinSuccess() {
            return booleanField("hasLogoinSuccess");
        }

    }

}
