/*
 * Each implementation handles one notification kind from the parsed push fields. The group
 * implementations treat contact2 as the group id.
 */
package me.torrenor.mobilecg.util.notifyhandler;

import org.json.JSONObject;

public interface NotifyMessageHandler {

    void handleNotifyMessage(String contact1, String contact2,
                             long uuid, String msgRaw, JSONObject jsContent,
                             long contentTimestamp, String msgUuid) throws Exception;
}
