/*
 * Declares the send lifecycle: send a DuduMessage, then mark it ended with a server time or
 * failed, both by message id.
 */
package me.torrenor.mobilecg.actions.interfaces;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public interface IMessageSendActions {
    void messageSendEnd(String messageId, long serverTime);

    void messageSendFail(String messageId);

    void sendMessage(DuduMessage messageInfo);

    void sendUnsupportMessage(String conversationId,String stringExtra);
}
