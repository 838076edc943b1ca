/*
 * Keeps a config string and its configVersion string in the private "UpdateSP" preferences file,
 * both reading as empty until set. The editor from edit() only sets config, so configVersion is
 * readable here but cannot change through this class.
 */
package me.torrenor.mobilecg.sp;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class UpdateSP_
    extends SharedPreferencesHelper {

    public UpdateSP_(Context context) {
        super(context.getSharedPreferences("UpdateSP", Context.MODE_PRIVATE));
    }

    public UpdateSP_.UpdateSPEditor_ edit() {
        return new UpdateSP_.UpdateSPEditor_(getSharedPreferences());
    }

    public StringPrefField configVersion() {
        return stringField("configVersion", "");
    }

    public StringPrefField config() {
        return stringField("config", "");
    }

    public static final class UpdateSPEditor_
        extends EditorHelper<UpdateSP_.UpdateSPEditor_> {

        UpdateSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * A new config value is stored only after apply() on this editor; until then, reads
         * through config() still return the old value.
         */
        public StringPrefEditorField<UpdateSP_.UpdateSPEditor_> config() {
            return stringField("config");
        }

    }

}
