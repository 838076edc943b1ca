/*
 * Wraps the private "SystemCallingSP" preferences file around a single flag, isSystemCallling. The
 * outer class reads it with a default of false, and edit() hands out an editor whose setter takes
 * effect only once apply() is called.
 */
package me.torrenor.mobilecg.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public class SystemCallingSP_
    extends SharedPreferencesHelper {

    public SystemCallingSP_(Context context) {
        super(context.getSharedPreferences("SystemCallingSP", Context.MODE_PRIVATE));
    }

    public SystemCallingSP_.SystemCallingSPEditor_ edit() {
        return new SystemCallingSP_.SystemCallingSPEditor_(getSharedPreferences());
    }

    public BooleanPrefField isSystemCallling() {
        // This key string and the editor's key string must stay identical, or writes and reads
        // land on different entries. The false default is only returned, never written.
        return booleanField("isSystemCallling", false);
    }

    public static final class SystemCallingSPEditor_
        extends EditorHelper<SystemCallingSP_.SystemCallingSPEditor_> {

        SystemCallingSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<SystemCallingSP_.SystemCallingSPEditor_> isSystemCallling() {
            return booleanField("isSystemCallling");
        }

    }

}
