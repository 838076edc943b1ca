/*
 * Wraps the private "LangSP" preferences file, the same file LangSP_ opens, and exposes one string
 * key, "id", that reads as empty until written.
 */
package me.torrenor.mobilecg.sp;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class ChatRoomSP extends SharedPreferencesHelper {

    public ChatRoomSP(Context context) {
        super(context.getSharedPreferences("LangSP", Context.MODE_PRIVATE));
    }


    public StringPrefField id() {
        return stringField("id", "");
    }

}
