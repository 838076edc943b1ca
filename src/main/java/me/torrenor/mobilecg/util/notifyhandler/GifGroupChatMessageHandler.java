/*
 * Turns a pushed group GIF notification into a group message. It copies the info text, sender,
 * group id, ids and timestamp into a "group_message_notice" push MessageHandler typed "gif", then
 * calls handle().
 */
package me.torrenor.mobilecg.util.notifyhandler;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.handler.MessageHandler;

import org.json.JSONObject;

public class GifGroupChatMessageHandler implements NotifyMessageHandler {

    @Override
    public void handleNotifyMessage(String contact1, String groupId,
                                    long uuid, String msgRaw, JSONObject jsContent,
                                    long contentTimestamp, String msgUuid) throws Exception {

        // optString does not throw when "info" is absent, so a push without that field still
        // reaches handle().
        String content = jsContent.optString("info");

        MessageHandler messageHandler = MessageHandler.getPushMessageHandler(MainApp.getInstance(), "group_message_notice");
        // The second parameter carries the group id here, unlike the single-chat handlers where it
        // is the other contact.
        messageHandler.setGroupId(groupId);
        messageHandler.setContent(content);
        messageHandler.setSender(contact1);
        messageHandler.setUuid(uuid);
        messageHandler.setMsgUuid(msgUuid);
        messageHandler.setType("gif");
        messageHandler.setTimestamp(contentTimestamp);
        messageHandler.handle();


    }
}
