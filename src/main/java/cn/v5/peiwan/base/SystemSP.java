/*
 * Opens the private "SystemSP" SharedPreferences file; it declares no typed fields of its own.
 */
package cn.v5.peiwan.base;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public class SystemSP extends SharedPreferencesHelper {

    public SystemSP(Context context) {
        super(context.getSharedPreferences("SystemSP", Context.MODE_PRIVATE));
    }

}
