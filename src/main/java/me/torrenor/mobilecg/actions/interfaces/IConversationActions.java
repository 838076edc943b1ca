/*
 * Declares conversation operations: clearing unread state and destroy messages, fetching offline
 * messages, and paged chat data returned as a DuduMessage array.
 */
package me.torrenor.mobilecg.actions.interfaces;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public interface IConversationActions {
    void cleanConversationUnread(String attach);

    void cleanDestroyMsg();

    void getOfflineMessages();

    DuduMessage[] getChatDatas(boolean load, String pagingInfo, long bigNumber, int index);
}
