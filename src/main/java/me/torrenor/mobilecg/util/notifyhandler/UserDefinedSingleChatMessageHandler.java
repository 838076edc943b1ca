/*
 * Turns a pushed one-to-one user-defined notification into a chat message. It uses a
 * "message_notice" push MessageHandler typed "user_defined" that carries the info text, sender,
 * ids and timestamp.
 */
package me.torrenor.mobilecg.util.notifyhandler;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.handler.MessageHandler;

import org.json.JSONObject;

public class UserDefinedSingleChatMessageHandler implements NotifyMessageHandler {

    @Override
    public void handleNotifyMessage(String contact1, String contact2,
                                    long uuid, String msgRaw, JSONObject jsContent,
                                    long contentTimestamp, String msgUuid) {

        String content = jsContent.optString("info");

        // Same flow as the GIF single-chat handler except for the type tag; no group id is set.
        MessageHandler messageHandler = MessageHandler.getPushMessageHandler(MainApp.getInstance(), "message_notice");
        messageHandler.setContent(content);
        messageHandler.setSender(contact1);
        messageHandler.setUuid(uuid);
        messageHandler.setMsgUuid(msgUuid);
        messageHandler.setType("user_defined");
        messageHandler.setTimestamp(contentTimestamp);
        messageHandler.handle();
    }
}
