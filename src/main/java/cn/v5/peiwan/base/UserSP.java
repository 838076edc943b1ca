/*
 * Gives typed access to the private "EasySessionSP" preferences file, which holds the logged-in
 * user written by AppConfigHandler.setUser. Each method returns a field bound to one key. Values
 * are stored under those keys and survive app restarts.
 */
package cn.v5.peiwan.base;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class UserSP extends SharedPreferencesHelper {

    public UserSP(Context context) {
        super(context.getSharedPreferences("EasySessionSP", Context.MODE_PRIVATE));
    }


    /**
     * Each call returns a new field handle for the same key; a string key never written reads back
     * as "".
     */
    public StringPrefField session() {
        return stringField("session", "");
    }

    public StringPrefField id() {
        return stringField("id", "");
    }

    public StringPrefField avatar() {
        return stringField("avatar", "");
    }

    public StringPrefField nickname() {
        return stringField("nickname", "");
    }

    /**
     * Reads back 0 when no sex has been saved.
     */
    public IntPrefField sex() {
        return intField("sex", 0);
    }

}
