/*
 * Keeps app-wide state in the private "SystemSP" preferences file: four boolean flags, two int tab
 * indices, one string path and one long. Reads go through the outer class's typed fields, which
 * fall back to per-key defaults. Writes go through the editor from edit(), where setters chain and
 * nothing is stored until apply() is called.
 */
package me.torrenor.mobilecg.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class SystemSP_
    extends SharedPreferencesHelper {

    public SystemSP_(Context context) {
        // The file name passed here identifies the stored data, so renaming it would leave values
        // saved under the old name unread. MODE_PRIVATE limits the file to this app.
        super(context.getSharedPreferences("SystemSP", Context.MODE_PRIVATE));
    }

    public SystemSP_.SystemSPEditor_ edit() {
        // Each call builds a new editor. Values set on it stay pending until apply(), and an
        // applied editor writes only the keys that were set on it.
        return new SystemSP_.SystemSPEditor_(getSharedPreferences());
    }

    public BooleanPrefField serverContactLoaded() {
        return booleanField("serverContactLoaded", false);
    }

    public BooleanPrefField useHttps() {
        // Unlike the other flags here, useHttps reads as true until something stores false, so a
        // fresh install starts with it on.
        return booleanField("useHttps", true);
    }

    public BooleanPrefField needUpdateSecretary() {
        return booleanField("needUpdateSecretary", false);
    }

    public IntPrefField lastRecordTab() {
        return intField("lastRecordTab", 0);
    }

    public IntPrefField lastShareRecordTab() {
        return intField("lastShareRecordTab", 0);
    }

    public StringPrefField lastFaceAvatarPath() {
        // Reads as the empty string, not null, when no path has been saved.
        return stringField("lastFaceAvatarPath", "");
    }

    public LongPrefField lastCacheClearTime() {
        return longField("lastCacheClearTime", 0);
    }

    public BooleanPrefField isRecordingBurn() {
        return booleanField("isRecordingBurn", false);
    }

    public static final class SystemSPEditor_
        extends EditorHelper<SystemSP_.SystemSPEditor_> {

        /**
         * Package-private, so an editor can only be obtained through edit().
         */
        SystemSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<SystemSP_.SystemSPEditor_> serverContactLoaded() {
            return booleanField("serverContactLoaded");
        }

        public BooleanPrefEditorField<SystemSP_.SystemSPEditor_> useHttps() {
            return booleanField("useHttps");
        }

        public BooleanPrefEditorField<SystemSP_.SystemSPEditor_> needUpdateSecretary() {
            return booleanField("needUpdateSecretary");
        }

        public IntPrefEditorField<SystemSP_.SystemSPEditor_> lastRecordTab() {
            return intField("lastRecordTab");
        }

        public IntPrefEditorField<SystemSP_.SystemSPEditor_> lastShareRecordTab() {
            return intField("lastShareRecordTab");
        }

        public StringPrefEditorField<SystemSP_.SystemSPEditor_> lastFaceAvatarPath() {
            return stringField("lastFaceAvatarPath");
        }

        public LongPrefEditorField<SystemSP_.SystemSPEditor_> lastCacheClearTime() {
            return longField("lastCacheClearTime");
        }

        public BooleanPrefEditorField<SystemSP_.SystemSPEditor_> isRecordingBurn() {
            return booleanField("isRecordingBurn");
        }

    }

}
