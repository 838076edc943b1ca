/*
 * Lets a conversation screen be told an offline message count and be asked for the messages it is
 * showing.
 */
package me.torrenor.mobilecg.viewinterfaces;

import java.util.List;

import me.torrenor.mobilecg.database.entity.DuduMessage;

public interface IConversationView
{
    void showOfOfflineMessages(int offlineMsgCount);

    List<DuduMessage> getShowingMessages();
}
