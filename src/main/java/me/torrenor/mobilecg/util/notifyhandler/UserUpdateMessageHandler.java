/*
 * Reacts to a pushed user-update notification by parsing the contact held in the "user" field of
 * the "info" object. If that user has a local record, the record is flagged as needing an update,
 * saved, and then a remote profile fetch is requested. Users with no local record are skipped. The
 * collaborating handlers come from app-wide getters in field initialisers.
 */
package me.torrenor.mobilecg.util.notifyhandler;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.ContactsActions;
import me.torrenor.mobilecg.actions.interfaces.IContactsActions;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.util.JsonHandler;
import me.torrenor.mobilecg.util.JsonUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IJsonHandler;
import me.torrenor.mobilecg.util.interfaces.IJsonUtils;

import org.json.JSONObject;

public class UserUpdateMessageHandler implements NotifyMessageHandler {

    IDBHandler dbHandler = DBHandler.getInstance_(MainApp.getInstance());
    IContactsActions contactsActions = ContactsActions.getInstance_(MainApp.getInstance(), null);
    IUserHandler userHandler = UserHandler.getInstance_(MainApp.getInstance());

    IJsonHandler jsonHandler = JsonHandler.getInstance();
    IJsonUtils jsonUtils = JsonUtils.getInstance_();

    @Override
    public void handleNotifyMessage(String contact1, String contact2,
                                    long uuid, String msgRaw, JSONObject jsContent,
                                    long contentTimestamp, String msgUuid) throws Exception {
        // getJSONObject throws JSONException when "info" is missing or is not an object, and that
        // exception propagates through the declared throws Exception.
        JSONObject jsInfo = jsContent.getJSONObject("info");
        DuduContact data = readContactFromJSON(jsInfo, "user");

        if (data != null) {
            Utils.debug("Contact need update " + data.getDuduUid());
            DuduContact oldData = userHandler.getUserInfo(data.getDuduUid());

            if (oldData != null) {
                // The local record is flagged and saved before the remote fetch, so the flag is
                // already persisted if getRemoteUserInfo throws.
                oldData.setNeedUpdate(true);
                dbHandler.updateDuduContact(oldData);

                contactsActions.getRemoteUserInfo(data.getDuduUid());
            }
        }
    }

    /**
     * Pulls the named field out as a string through jsonUtils and lets jsonHandler map it to a
     * DuduContact.
     */
    private DuduContact readContactFromJSON(JSONObject obj, String key) {
        String contactJson = jsonUtils.getString(obj, key);

        return jsonHandler.fromJson(contactJson, DuduContact.class);
    }
}
