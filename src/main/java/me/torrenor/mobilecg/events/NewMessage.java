/*
 * Pairs an array of messages with a needPlusOne flag. The constructor and setters store the array
 * reference as passed, without copying it, so later changes to that array show through
 * getMessages. Both fields are package-private.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public class NewMessage {

    DuduMessage[] messages;
    boolean needPlusOne;

    public DuduMessage[] getMessages() {
        return messages;
    }

    public void setMessages(DuduMessage[] messages) {
        this.messages = messages;
    }

    public boolean isNeedPlusOne() {
        return needPlusOne;
    }

    public void setNeedPlusOne(boolean needPlusOne) {
        this.needPlusOne = needPlusOne;
    }

    public NewMessage(DuduMessage[] messages, boolean needPlusOne) {
        this.messages = messages;
        this.needPlusOne = needPlusOne;
    }
}
