/*
 * Catch-all handler: fitMessage accepts every message, even null, and getNotifyMessage always
 * returns the literal "Unknown" without reading the message.
 */
package me.torrenor.mobilecg.handler.message.types;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.interfaces.IMessage;

public class UnknowMessageHandler implements IMessage {


    public static UnknowMessageHandler getInstance_() {
        return new UnknowMessageHandler();
    }

    @Override
    public boolean fitMessage(DuduMessage message) {
        return true;
    }

    @Override
    public String getNotifyMessage(DuduMessage message) {
        return "Unknown";
    }
}
