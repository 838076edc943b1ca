/*
 * The broadcast action is only logged and does not change what happens next. The push handler is
 * fetched from its singleton on each broadcast before doReceive runs, and both service starts
 * follow the push start in order.
 */
package me.torrenor.mobilecg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.handler.PushHandler;
import me.torrenor.mobilecg.handler.interfaces.IPushHandler;
import me.torrenor.mobilecg.util.Utils;

/**
 * Starts the push, message and call services on any received broadcast.
 */
@Keep
public class UniversalReceiver extends BroadcastReceiver {
    IPushHandler pushHandler;

    private void init_() {
        init();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init_();
        doReceive(context, intent);
    }

    void init() {
        pushHandler = PushHandler.getInstance_(MainApp.getInstance());
    }

    public void doReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Utils.debug("Action in UniversalReceiver : " + action);
        // On Android, starting a service that is already running delivers a new start command
        // rather than creating a second instance, so repeated broadcasts do not create duplicates.
        pushHandler.startPushService();
        Intent i = new Intent(context, MessageService.class);
        context.startService(i);

        Intent v = new Intent(context, CallService.class);
        context.startService(v);
    }
}
