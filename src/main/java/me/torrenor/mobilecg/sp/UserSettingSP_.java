package me.torrenor.mobilecg.sp;

import android.content.Context;
import android.content.SharedPreferences;

import me.torrenor.mobilecg.sharedpreferences.BooleanPrefEditorField;
import me.torrenor.mobilecg.sharedpreferences.BooleanPrefField;
import me.torrenor.mobilecg.sharedpreferences.EditorHelper;
import me.torrenor.mobilecg.sharedpreferences.SharedPreferencesHelper;

/**
 * Accessors over the private file "UserSettingSP", which holds one flag. The reader and the editor
 * share the key "isLoudSpeaker".
 */
public class UserSettingSP_
    extends SharedPreferencesHelper {

    public UserSettingSP_(Context context) {
        super(context.getSharedPreferences("UserSettingSP", Context.MODE_PRIVATE));
    }

    public UserSettingSP_.UserSettingSPEditor_ edit() {
        return new UserSettingSP_.UserSettingSPEditor_(getSharedPreferences());
    }

    /**
     * This defaults to true, so output goes to the loudspeaker until false is stored.
     */
    public BooleanPrefField isLoudSpeaker() {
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
