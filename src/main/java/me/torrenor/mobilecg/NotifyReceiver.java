/*
 * Handles a notification broadcast by opening a group or single chat with the sender named in the
 * from extra. The chat opens only when from is present, the intent is not flagged as adding a new
 * contact, and CallState reports no call in progress. Dependencies come from singletons on every
 * broadcast, and context_ must be stored before init_ because DBHandler is built from it.
 */
package me.torrenor.mobilecg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.ContactCacheManager;
import me.torrenor.mobilecg.util.interfaces.IContactCacheManager;

@Keep
public class NotifyReceiver extends BroadcastReceiver {
    MainApp app;

    IDBHandler dbHandler;
    ISystemStatus systemStatus;
    IContactCacheManager contactCacheManager;
    private Context context_;

    private void init_() {
        app = MainApp.getInstance();
        dbHandler = DBHandler.getInstance_(context_);
        init();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored first because init_ passes it to DBHandler.
        context_ = context;
        init_();
        doReceive(context, intent);
    }

    void init() {
        systemStatus = SystemStatus.getInstance_();
        contactCacheManager = ContactCacheManager.getInstance_(app);
    }

    public void doReceive(Context context, Intent intent) {
        String from = intent.getStringExtra("from");
        boolean isGroup = intent.getBooleanExtra("is_group", false);
        boolean add_new_contact = intent.getBooleanExtra("add_new_contact", false);
        // Missing boolean extras default to false, so an intent carrying only a from value opens a
        // one-to-one chat.
        if (!add_new_contact && from != null && !CallState.getInstance().isNotIdle()) {
            openChat(from, isGroup);
        }
    }

    /**
     * Synchronized on this receiver instance, so it only serialises calls made through the same
     * object.
     */
    synchronized void openChat(String from, boolean isGroup) {
        if (isGroup) {
            CGSDKClientImpl.getInstance().enterGroupChat(from);
        } else {
            CGSDKClientImpl.getInstance().enterSingleChat(from);
        }
    }


}
