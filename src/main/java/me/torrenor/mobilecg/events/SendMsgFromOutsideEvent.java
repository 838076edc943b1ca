/*
 * Bundles a message, a message type string and a currentChatUser string. The constructor sets all
 * three, and only getters follow, so an instance keeps the same values after creation. Any of the
 * three may be null, because the constructor does not check its arguments.
 */
package me.torrenor.mobilecg.events;

import me.torrenor.mobilecg.database.entity.DuduMessage;

/**
 * 从App外部（如广播接收器）发起的发送消息事件
 */
public class SendMsgFromOutsideEvent {
    private DuduMessage msg;
    private String msgType;
    private String currentChatUser;  //当前正在聊天的用户id

    public SendMsgFromOutsideEvent(DuduMessage msg, String msgType, String currentChatUser) {
        this.msg = msg;
        this.msgType = msgType;
        this.currentChatUser = currentChatUser;
    }

    public String getMsgType() {
        return msgType;
    }

    public DuduMessage getMsg() {
        return msg;
    }

    public String getCurrentChatUser() {
        return currentChatUser;
    }
}
