/*
 * Holds both contacts (JSON key person) and groups (key group) from one retrieval response.
 * toString renders each list with one entry per line.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class ContactsRetrieveResult extends BaseResult {
	/** 联系人 { @link ContactResult } */
	@JSONField(name="person")
	private ContactResult[] contacts;
	/** 群 { @link GroupResult } */
	@JSONField(name="group")
	private GroupResult[] groups;
	
	public ContactsRetrieveResult() {
		super();
	}
	
	public ContactResult[] getContacts() {
		return contacts;
	}
	public GroupResult[] getGroups() {
		return groups;
	}
	public void setContacts(ContactResult[] contacts) {
		this.contacts = contacts;
	}
	public void setGroups(GroupResult[] groups) {
		this.groups = groups;
	}
	
	@Override
	public String toString() {
		// An absent list prints "null" under its header instead of being skipped, so the output
		// always shows both headers. A response without groups ends with "groups: \nnull".
		StringBuilder sb=new StringBuilder();
		sb.append("contacts: \n");
		if (contacts == null) {
			sb.append("null");
		} else {
			for(int i=0; i<contacts.length; i++) {
				sb.append(contacts[i].toString());
				sb.append("\n");
			}
		}
		sb.append("groups: \n");
		if (groups == null) {
			sb.append("null");
		} else {
			for(int i=0; i<groups.length; i++) {
				sb.append(groups[i].toString());
				sb.append("\n");
			}
		}
		return sb.toString();
	}
}
