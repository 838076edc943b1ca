/*
 * Records a versionCode int and a versionName string in the private "VersionSP" preferences file,
 * defaulting to 0 and empty. Both can be read here and set through the editor from edit(), so one
 * chained edit can update the pair together before apply().
 */
package me.torrenor.mobilecg.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class VersionSP_
    extends SharedPreferencesHelper {

    public VersionSP_(Context context) {
        super(context.getSharedPreferences("VersionSP", Context.MODE_PRIVATE));
    }

    public VersionSP_.VersionSPEditor_ edit() {
        return new VersionSP_.VersionSPEditor_(getSharedPreferences());
    }

    public IntPrefField versionCode() {
        // A stored 0 and a missing value read the same, since 0 is the default.
        return intField("versionCode", 0);
    }

    public StringPrefField versionName() {
        return stringField("versionName", "");
    }

    public static final class VersionSPEditor_
        extends EditorHelper<VersionSP_.VersionSPEditor_> {

        VersionSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<VersionSP_.VersionSPEditor_> versionCode() {
            return intField("versionCode");
        }

        /**
         * Setting only one of the two fields leaves the other at its earlier value, so code
         * reading them as a pair should write both in the same editor.
         */
        public StringPrefEditorField<VersionSP_.VersionSPEditor_> versionName() {
            return stringField("versionName");
        }

    }

}
