/*
 * Turns a pushed group notification of the user-defined kind into a group message. It fills a
 * "group_message_notice" push MessageHandler with the info text, sender, group id, ids and
 * timestamp, then calls handle().
 */
package me.torrenor.mobilecg.util.notifyhandler;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.handler.MessageHandler;

import org.json.JSONObject;

public class UserDefinedGroupChatMessageHandler implements NotifyMessageHandler {

    /**
     * Unlike the GIF handlers, this override declares no checked exception, which an
     * implementation of the interface is allowed to narrow.
     */
    @Override
    public void handleNotifyMessage(String sender, String groupId,
                                    long uuid, String msgRaw, JSONObject contentJsonObject,
                                    long contentTimestamp, String msgUuid) {

        String content = contentJsonObject.optString("info");

        MessageHandler messageHandler = MessageHandler.getPushMessageHandler(MainApp.getInstance(), "group_message_notice");
        messageHandler.setGroupId(groupId);
        messageHandler.setContent(content);
        messageHandler.setSender(sender);
        messageHandler.setUuid(uuid);
        messageHandler.setMsgUuid(msgUuid);
        messageHandler.setType("user_defined");
        messageHandler.setTimestamp(contentTimestamp);
        messageHandler.handle();


    }
}
