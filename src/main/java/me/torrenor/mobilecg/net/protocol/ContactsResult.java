/*
 * Wraps the users array from a contact lookup and converts it into DuduContact entities. It
 * attaches the queried phone number to each contact the server flagged by_mobile.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Arrays;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.database.entity.DuduContact;

@KeepAll
public class ContactsResult extends BaseResult {
	/** 用户 { @link ContactResult } */
	@JSONField(name="users")
	private ContactResult[] contacts;

	public ContactResult[] getContacts() {
		return contacts;
	}

	public void setContacts(ContactResult[] contacts) {
		this.contacts = contacts;
	}
	
	/**
	 * The result has the same length as users, and a contact whose uid is missing stays a null
	 * slot. The null check guards setMobilePlain against those slots. For example, with two
	 * contacts where only the second has by_mobile true, only the second gets the phone.
	 */
	public DuduContact[] getDuduContacts(String phone){
        DuduContact[] result = null;
        if (contacts == null) {
            result = null;
        } else {
            result = new DuduContact[contacts.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = contacts[i].toDuduContact();

                if (result[i] != null && contacts[i].isByMobile()) {

                    result[i].setMobilePlain(phone);
                }
            }
        }
		return result;
	}
	
	@Override
	public String toString() {
		return "ContactsResult [contacts=" + Arrays.toString(contacts) + "]";
	}
}
