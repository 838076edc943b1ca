/*
 * Keeps two string entries, "main" and "backup", in the private "ServerCacheDNSSP" file. Each
 * reads as the empty string until written and is updated through the chained editor from edit().
 */
package me.torrenor.mobilecg.sp;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class ServerCacheDNSSP_ extends SharedPreferencesHelper {

    public ServerCacheDNSSP_(android.content.Context context) {
        super(context.getSharedPreferences("ServerCacheDNSSP", android.content.Context.MODE_PRIVATE));
    }

    public ServerCacheDNSSPEditor_ edit() {
        return new ServerCacheDNSSPEditor_(getSharedPreferences());
    }

    /**
     * main and backup are independent keys; an empty read on either means that entry was never
     * stored or was stored empty.
     */
    public StringPrefField main() {
        return stringField("main", "");
    }

    public StringPrefField backup() {
        return stringField("backup", "");
    }

    public static final class ServerCacheDNSSPEditor_ extends EditorHelper<ServerCacheDNSSPEditor_> {

        ServerCacheDNSSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Puts on this editor are staged until apply(), and several can share one commit.
         */
        public StringPrefEditorField<ServerCacheDNSSPEditor_> main() {
            return stringField("main");
        }

        public StringPrefEditorField<ServerCacheDNSSPEditor_> backup() {
            return stringField("backup");
        }

    }

}
