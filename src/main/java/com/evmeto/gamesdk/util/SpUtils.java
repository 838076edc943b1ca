/*
 * Thin wrappers over the "douyusdk" SharedPreferences file that accept a null context: the getters
 * then return null and the setter does nothing.
 */
package com.evmeto.gamesdk.util;

import android.content.Context;

import java.util.Set;

/**
 * SharedPreferences工具类
 */
public final class SpUtils {

    private static final String SP_NAME = "douyusdk";

    public static String getString2(Context context, String key) {
        return context != null ? context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(key, null) : null;
    }

    /**
     * Writes synchronously with commit, which blocks until the value is saved.
     */
    public static void putString2(Context context, String key, String value) {
        if (context != null) {
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(key, value)
                    .commit();
        }
    }

    /**
     * Returns null when the key was never stored; the set comes straight from SharedPreferences.
     */
    public static Set<String> getStringSet2(Context context, String key) {
        return context != null ? context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getStringSet(key, null) : null;
    }

}
