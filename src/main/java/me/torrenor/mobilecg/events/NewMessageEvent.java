/*
 * Wraps the message array and the flag in a new NewMessage object and stores that object as the
 * event data.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public class NewMessageEvent extends BaseEvent<NewMessage> {
    public NewMessageEvent(DuduMessage[] datas, boolean needPlusOne) {
        setData(new NewMessage(datas, needPlusOne));
    }
}
