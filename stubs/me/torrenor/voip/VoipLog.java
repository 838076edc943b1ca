// Stand-in for the logger of the outside me.torrenor.voip media engine (native underneath, not available):
// writes to android.util.Log under the level set through VoipAndroid.setLogLevel.
package me.torrenor.voip;

import android.util.Log;

public class VoipLog {
    private static final String TAG = "voip";
    /** Android log priority; messages below it are dropped, and a negative level drops all. */
    static int level = Log.DEBUG;

    public static void d(String msg) {
        if (level >= 0 && level <= Log.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (level >= 0 && level <= Log.WARN) {
            Log.w(TAG, msg);
        }
    }
}
