/*
 * Stores two strings, serverFile and serverTcp, and one long, updateTime, in the private
 * "ServerSP" file. The strings default to the empty string and the long to 0 when absent. edit()
 * returns an editor whose setters write the same keys and commit on apply().
 */
package me.torrenor.mobilecg.sp;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public class ServerSP_ extends SharedPreferencesHelper {

    public ServerSP_(android.content.Context context) {
        super(context.getSharedPreferences("ServerSP", android.content.Context.MODE_PRIVATE));
    }

    public ServerSPEditor_ edit() {
        return new ServerSPEditor_(getSharedPreferences());
    }

    public StringPrefField serverFile() {
        return stringField("serverFile", "");
    }

    public StringPrefField serverTcp() {
        return stringField("serverTcp", "");
    }

    /**
     * A 0 read covers both a key never written and an explicitly stored 0.
     */
    public LongPrefField updateTime() {
        return longField("updateTime", 0);
    }

    public static final class ServerSPEditor_ extends EditorHelper<ServerSPEditor_> {

        ServerSPEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Write serverFile, serverTcp and updateTime on one editor before apply() to store them in
         * a single commit.
         */
        public StringPrefEditorField<ServerSPEditor_> serverFile() {
            return stringField("serverFile");
        }

        public StringPrefEditorField<ServerSPEditor_> serverTcp() {
            return stringField("serverTcp");
        }

        public LongPrefEditorField<ServerSPEditor_> updateTime() {
            return longField("updateTime");
        }

    }

}
