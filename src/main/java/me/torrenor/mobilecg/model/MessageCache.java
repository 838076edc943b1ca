/*
 * Buffers DuduMessage objects for one contact uid, together with the last sequence number seen,
 * and answers whether an incoming sequence number follows on from it.
 */
package me.torrenor.mobilecg.model;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.util.Utils;

@KeepAll
public class MessageCache {
	
	private int lastSeq = 0;
	private List<DuduMessage> messages = new ArrayList<DuduMessage>();
	private String contactUid;
	
	public int getLastSeq() {
		return lastSeq;
	}

	public void setLastSeq(int lastSeq) {
		this.lastSeq = lastSeq;
	}

	public List<DuduMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<DuduMessage> messages) {
		this.messages = messages;
	}

	public void add(DuduMessage data) {
		messages.add(data);
	}

	public int size() {
		return messages.size();
	}

	public void clear() {
		messages.clear();
	}

	/**
	 * Sequence numbers run 0 to 9999 and wrap: lastSeq 41 gives 42, and lastSeq 9999 gives 0.
	 */
	private int getNextSeq() {
		int ret = lastSeq + 1;
		if (ret > 9999)
			ret = 0;
		return ret;
	}

	/**
	 * A negative seq always counts as continuous. Otherwise seq must be the next number and
	 * lastSeq must not be 0, so with the initial lastSeq of 0 every non-negative seq gives false.
	 */
	public boolean isContinue(int seq) {
		Utils.debugFormat("isContinue:%d %d==%d", seq, getNextSeq(),
				getLastSeq());
		return seq < 0 ? true : (seq == getNextSeq() && getLastSeq() != 0);
	}

	public String getContactUid() {
		return contactUid;
	}

	public void setContactUid(String contactUid) {
		this.contactUid = contactUid;
	}

}
