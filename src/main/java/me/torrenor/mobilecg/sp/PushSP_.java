/*
 * Gives typed access to the private "PushSP" preferences file, holding string values keyed by name
 * plus one boolean flag. Getters read a stored value or fall back to the empty string for strings
 * and false for the flag. The editor from edit() chains typed setters over the same keys, and
 * nothing is written until apply() runs on that editor.
 */
package me.torrenor.mobilecg.sp;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class PushSP_ extends SharedPreferencesHelper {

    public PushSP_(android.content.Context context) {
        super(context.getSharedPreferences("PushSP", android.content.Context.MODE_PRIVATE));
    }

    public PushSPEditor_ edit() {
        return new PushSPEditor_(getSharedPreferences());
    }

    /**
     * provider and the four string keys after it are separate entries; writing one leaves the
     * others unchanged.
     */
    public StringPrefField provider() {
        return stringField("provider", "");
    }

    public StringPrefField huawei() {
        return stringField("huawei", "");
    }

    public StringPrefField xiaomi() {
        return stringField("xiaomi", "");
    }

    public StringPrefField google() {
        return stringField("google", "");
    }

    public StringPrefField getui() {
        return stringField("getui", "");
    }

    /**
     * Reads false until a true value is put and applied through the editor.
     */
    public BooleanPrefField hasUploadToken() {
        return booleanField("hasUploadToken", false);
    }

    /**
     * This getter and the next read with the same empty-string default as the other strings.
     */
    public StringPrefField xiaomiAppId() {
        return stringField("xiaomiAppId", "");
    }

    public StringPrefField xiaomiAppKey() {
        return stringField("xiaomiAppKey", "");
    }

    public static final class PushSPEditor_ extends EditorHelper<PushSPEditor_> {

        PushSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Each setter returns the editor itself, so several puts can be chained before one
         * apply().
         */
        public StringPrefEditorField<PushSPEditor_> provider() {
            return stringField("provider");
        }

        public StringPrefEditorField<PushSPEditor_> huawei() {
            return stringField("huawei");
        }

        public StringPrefEditorField<PushSPEditor_> xiaomi() {
            return stringField("xiaomi");
        }

        public StringPrefEditorField<PushSPEditor_> google() {
            return stringField("google");
        }

        public StringPrefEditorField<PushSPEditor_> getui() {
            return stringField("getui");
        }

        public BooleanPrefEditorField<PushSPEditor_> hasUploadToken() {
            return booleanField("hasUploadToken");
        }
    }
}
