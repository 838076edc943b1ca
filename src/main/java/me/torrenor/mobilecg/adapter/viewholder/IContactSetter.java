/*
 * Contract for objects that accept a DuduContact through setContact.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import me.torrenor.mobilecg.database.entity.DuduContact;

public interface IContactSetter {
    void setContact(DuduContact contact);
}
