/*
 * Carries the DuduMessage array from a message fetch reply, read by fastjson from the key
 * messages.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.database.entity.DuduMessage;

@KeepAll
public class MessagesRetrieveResult extends BaseResult {
	@JSONField(name = "messages")
	private DuduMessage[] messages;

	public DuduMessage[] getMessages() {
		return messages;
	}

	public void setMessages(DuduMessage[] messages) {
		this.messages = messages;
	}

	@Override
	public String toString() {
		// Prints a header line, then each message on its own line; a null array prints null, and
		// an empty one prints only the header.
		StringBuilder sb = new StringBuilder();
		sb.append("messages: \n");
		if (messages == null) {
			sb.append("null");
		}
		else {
			for (int i = 0; i < messages.length; i ++) {
				sb.append(messages[i].toString());
				sb.append("\n");
			}
		}
		return sb.toString();
	}
}
