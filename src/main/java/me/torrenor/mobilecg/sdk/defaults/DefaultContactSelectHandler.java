/*
 * Default contact selection that offers every contact stored in the local database and supplies no
 * selection Activity of its own.
 */
package me.torrenor.mobilecg.sdk.defaults;

import android.app.Activity;

import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.sdk.ContactSelectHandler;

public class DefaultContactSelectHandler implements ContactSelectHandler {

    //返回可供选择的好友列表，默认为全部好友
    @Override
    public List<DuduContact> getContactsForSelection() {
        // Gets the DBHandler through the application instance, so the call does not depend on the
        // caller's Context.
        DBHandler dbHandler = DBHandler.getInstance_(MainApp.getInstance());
        // Returns all contacts without any filtering, so the selection list includes every stored
        // contact.
        return dbHandler.getAllDuduContact();
    }

    @Override
    public Class<? extends Activity> getContactSelectActivity() {
        // Returns null, so callers receive no Activity class from this default.
        return null;
    }
}
