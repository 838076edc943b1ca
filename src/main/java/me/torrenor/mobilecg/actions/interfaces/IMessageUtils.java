/*
 * Declares message caching: one MessageCache looked up per conversation id, reordering of a
 * message list, and clearing.
 */
package me.torrenor.mobilecg.actions.interfaces;

import java.util.List;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.model.MessageCache;

public interface IMessageUtils {
	MessageCache getMessageCache(String conversationId);
	
	void reorderMessages(List<DuduMessage> messages);
	
	void clear();

}
