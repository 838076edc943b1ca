/*
 * Keeps one user setting, isLoudSpeaker, in the private "UserSettingSP" preferences file. It is
 * read with a default of true and changed through the editor from edit(), which stores it on
 * apply().
 */
package me.torrenor.mobilecg.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public class UserSettingSP_
    extends SharedPreferencesHelper {

    public UserSettingSP_(Context context) {
        super(context.getSharedPreferences("UserSettingSP", Context.MODE_PRIVATE));
    }

    public UserSettingSP_.UserSettingSPEditor_ edit() {
        return new UserSettingSP_.UserSettingSPEditor_(getSharedPreferences());
    }

    public BooleanPrefField isLoudSpeaker() {
        // The true default means the flag reads as on until false has been stored. The reader and
        // the editor must keep the same key string.
        return booleanField("isLoudSpeaker", true);
    }

    public static final class UserSettingSPEditor_
        extends EditorHelper<UserSettingSP_.UserSettingSPEditor_> {

        UserSettingSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<UserSettingSP_.UserSettingSPEditor_> isLoudSpeaker() {
            return booleanField("isLoudSpeaker");
        }

    }

}
