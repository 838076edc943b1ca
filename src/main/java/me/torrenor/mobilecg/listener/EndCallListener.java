/*
 * Tracks system phone call state: on each change it sets the shared config handler's
 * system-calling flag and sends a local broadcast naming the new state, ringing, off-hook or idle.
 */
package me.torrenor.mobilecg.listener;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.util.Utils;

public class EndCallListener extends PhoneStateListener {

    ConfigHandler configHandler = ConfigHandler.getInstance_(MainApp.getInstance());

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Ringing and off-hook both mark a call as active, while idle clears the flag; any other
        // state value leaves the flag unchanged and sends no broadcast.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                configHandler.setSystemCalling(true);
                LocalBroadcastManager.getInstance(MainApp.getInstance()).sendBroadcast(new Intent("me.torrenor.open_system_incomming"));
                Utils.debug("debug:call start...");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                configHandler.setSystemCalling(true);
                // This action string has a different form from the other two, so receivers must
                // register for it exactly as written.
                LocalBroadcastManager.getInstance(MainApp.getInstance()).sendBroadcast(new Intent("system_living"));
                Utils.debug("debug:call now chatting...");
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                Utils.debug("debug:call end...");
                configHandler.setSystemCalling(false);
                LocalBroadcastManager.getInstance(MainApp.getInstance()).sendBroadcast(new Intent("me.torrenor.open_system_call_end"));
                break;
            default:
                break;
        }
    }
}
