/*
 * Carries the msgUUid string passed to the constructor as its data.
 */
package me.torrenor.mobilecg.events;

public class DeleteChatMsgEvent extends BaseEvent<String> {
    public DeleteChatMsgEvent(String msgUUid) {
        setData(msgUUid);
    }


}
