/*
 * Turns a pushed one-to-one GIF notification into a chat message. The info text, sender, ids and
 * timestamp go into a "message_notice" push MessageHandler typed "gif", and handle() then
 * processes it.
 */
package me.torrenor.mobilecg.util.notifyhandler;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.handler.MessageHandler;

import org.json.JSONObject;

public class GifSingleChatMessageHandler implements NotifyMessageHandler {

    @Override
    public void handleNotifyMessage(String contact1, String contact2,
                                    long uuid, String msgRaw, JSONObject jsContent,
                                    long contentTimestamp, String msgUuid) throws Exception {

        String content = jsContent.optString("info");

        MessageHandler messageHandler = MessageHandler.getPushMessageHandler(MainApp.getInstance(), "message_notice");
        // No group id is set, and contact2 and msgRaw are unused; only contact1 is recorded as the
        // sender.
        messageHandler.setContent(content);
        messageHandler.setSender(contact1);
        messageHandler.setUuid(uuid);
        messageHandler.setMsgUuid(msgUuid);
        messageHandler.setType("gif");
        messageHandler.setTimestamp(contentTimestamp);
        messageHandler.handle();
    }
}
