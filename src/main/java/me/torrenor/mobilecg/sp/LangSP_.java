/*
 * Gives typed access to the private "LangSP" preferences file, holding a selected language/country
 * string pair, a last language/country pair and a localeChanged flag. Getters read with
 * empty-string or false defaults. edit() hands out a chained editor whose setters are committed by
 * apply(). ChatRoomSP opens the same file, so clearing it through this editor also drops that
 * class's "id" key.
 */
package me.torrenor.mobilecg.sp;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class LangSP_ extends SharedPreferencesHelper {

    public LangSP_(android.content.Context context) {
        super(context.getSharedPreferences("LangSP", android.content.Context.MODE_PRIVATE));
    }

    public LangSPEditor_ edit() {
        return new LangSPEditor_(getSharedPreferences());
    }

    /**
     * An unwritten key reads as the empty string, which callers see instead of null.
     */
    public StringPrefField selectedLanguage() {
        return stringField("selectedLanguage", "");
    }

    public StringPrefField selectedLanguageCountry() {
        return stringField("selectedLanguageCountry", "");
    }

    /**
     * Reads false until written, so a fresh file reports no change.
     */
    public BooleanPrefField localeChanged() {
        return booleanField("localeChanged", false);
    }

    /**
     * The last pair is stored independently of the selected pair. Nothing here copies one into the
     * other, so each pair has to be written explicitly.
     */
    public StringPrefField lastLanguage() {
        return stringField("lastLanguage", "");
    }

    public StringPrefField lastLanguageCountry() {
        return stringField("lastLanguageCountry", "");
    }

    public static final class LangSPEditor_ extends EditorHelper<LangSPEditor_> {

        LangSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<LangSPEditor_> selectedLanguage() {
            return stringField("selectedLanguage");
        }

        public StringPrefEditorField<LangSPEditor_> selectedLanguageCountry() {
            return stringField("selectedLanguageCountry");
        }

        public BooleanPrefEditorField<LangSPEditor_> localeChanged() {
            return booleanField("localeChanged");
        }

        public StringPrefEditorField<LangSPEditor_> lastLanguage() {
            return stringField("lastLanguage");
        }

        public StringPrefEditorField<LangSPEditor_> lastLanguageCountry() {
            return stringField("lastLanguageCountry");
        }
    }
}
