/*
 * Audio message holder for one-to-one chats; its long-press menu shows the contact's display name
 * once setContact has supplied a contact, and null before that.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.view.View;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;

public class SingleChatAudioViewHolder extends AudioViewHolder implements IContactSetter {
    private DuduContact contact;

    public SingleChatAudioViewHolder(View viewItem) {
        super(viewItem);
    }



    @Override
    public void setContact(DuduContact contact) {
        this.contact = contact;
    }

    @Override
    protected String getPopMenuTitle(DuduMessage data) {
        return contact == null ? null : contact.getShowName();
    }
}
