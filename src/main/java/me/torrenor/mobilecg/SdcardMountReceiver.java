/*
 * Logs the action of any broadcast it receives and tells FileUtils to reset its cached file
 * directory, whatever that action is.
 */
package me.torrenor.mobilecg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.Utils;

@Keep
public class SdcardMountReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.debugFormat("[SdcardMountReceiver] action: %s", intent.getAction());
        FileUtils.getInstance_(context).resetCachedFileDir();
    }
}
