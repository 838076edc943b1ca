/*
 * Gives typed access to the private "RegisterInfoSP" file, storing a registration flag, a set of
 * profile strings and an int gender field. Getters return the stored value or a default: true for
 * isRegister, the empty string for every string and -1 for gender. edit() builds an editor whose
 * setters mirror the getters key for key and commit only on apply(). A chain that is never applied
 * leaves the file unchanged.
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

public class RegisterInfoSP_ extends SharedPreferencesHelper {

    public RegisterInfoSP_(android.content.Context context) {
        super(context.getSharedPreferences("RegisterInfoSP", android.content.Context.MODE_PRIVATE));
    }

    public RegisterInfoSPEditor_ edit() {
        return new RegisterInfoSPEditor_(getSharedPreferences());
    }

    /**
     * Defaults to true, so an unwritten file reads as registered.
     */
    public BooleanPrefField isRegister() {
        return booleanField("isRegister", true);
    }

    public StringPrefField name() {
        return stringField("name", "");
    }

    /**
     * avartar and tempAvartar are distinct keys, and writing one does not touch the other.
     */
    public StringPrefField avartar() {
        return stringField("avartar", "");
    }

    public StringPrefField tempAvartar() {
        return stringField("tempAvartar", "");
    }

    public StringPrefField phone() {
        return stringField("phone", "");
    }

    /**
     * countryCode, country and countryAbb are stored independently, so keeping them consistent is
     * up to the caller writing them together.
     */
    public StringPrefField countryCode() {
        return stringField("countryCode", "");
    }

    public StringPrefField country() {
        return stringField("country", "");
    }

    public StringPrefField countryAbb() {
        return stringField("countryAbb", "");
    }

    /**
     * Reads -1 when no gender was stored, so an unset value reads -1 rather than 0.
     */
    public IntPrefField gender() {
        return intField("gender", -1);
    }

    public static final class RegisterInfoSPEditor_ extends EditorHelper<RegisterInfoSPEditor_> {

        RegisterInfoSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<RegisterInfoSPEditor_> isRegister() {
            return booleanField("isRegister");
        }

        public StringPrefEditorField<RegisterInfoSPEditor_> name() {
            return stringField("name");
        }

        public StringPrefEditorField<RegisterInfoSPEditor_> avartar() {
            return stringField("avartar");
        }

        public StringPrefEditorField<RegisterInfoSPEditor_> tempAvartar() {
            return stringField("tempAvartar");
        }

        public StringPrefEditorField<RegisterInfoSPEditor_> phone() {
            return stringField("phone");
        }

        public StringPrefEditorField<RegisterInfoSPEditor_> countryCode() {
            return stringField("countryCode");
        }

        public StringPrefEditorField<RegisterInfoSPEditor_> country() {
            return stringField("country");
        }

        public StringPrefEditorField<RegisterInfoSPEditor_> countryAbb() {
            return stringField("countryAbb");
        }

        /**
         * Writes the same "gender" key the getter reads, and a put of -1 cannot then be told apart
         * from unset.
         */
        public IntPrefEditorField<RegisterInfoSPEditor_> gender() {
            return intField("gender");
        }

    }

}
