/*
 * Wraps the board array of contacts and converts it into DuduContact entities.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Arrays;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.database.entity.DuduContact;

@KeepAll
public class ContactsCharmResult extends BaseResult {
    @JSONField(name = "board")
    private ContactResult[] contacts;

    public ContactResult[] getContacts() {
        return contacts;
    }

    public void setContacts(ContactResult[] contacts) {
        this.contacts = contacts;
    }

    /**
     * Returns null when board is absent. Otherwise it returns an array of the same length, where a
     * contact without a uid becomes a null slot. For example, three contacts with the middle one
     * lacking an id give [c0, null, c2].
     */
    public DuduContact[] getDuduContacts(){
        DuduContact[] contans = null;

        if(contacts != null) {
            contans = new DuduContact[contacts.length];
            for (int i = 0; i < contans.length; i++) {
                contans[i] = contacts[i].toDuduContact();
            }
        }
        return contans;
    }

    @Override
    public String toString() {
        return "ContactsResult [contacts=" + Arrays.toString(contacts) + "]";
    }
}
