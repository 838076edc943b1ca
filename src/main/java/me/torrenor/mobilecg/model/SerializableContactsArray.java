/*
 * Wraps a DuduContact array in one Serializable object. The array is stored and returned as the
 * same reference, not a copy.
 */
package me.torrenor.mobilecg.model;

import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.database.entity.DuduContact;

/**
 * 联系人序列化实体类
 */
@KeepAll
public class SerializableContactsArray implements Serializable {
	private DuduContact[] contactsArray;

	public DuduContact[] getContactsArray() {
		return contactsArray;
	}
	public void setContactsArray(DuduContact[] contactsArray) {
		this.contactsArray = contactsArray;
	}
}
