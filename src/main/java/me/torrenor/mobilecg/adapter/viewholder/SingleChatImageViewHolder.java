/*
 * Image message row for a one-to-one chat: it stores the contact from setContact and takes the pop
 * menu title from that contact's show name.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.view.View;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;

public class SingleChatImageViewHolder extends ImageViewHolder implements IContactSetter {
    private DuduContact contact;

    public SingleChatImageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setContact(DuduContact contact) {
        this.contact = contact;
    }


    /**
     * The title depends only on the stored contact, so it is null until setContact supplies a
     * non-null contact.
     */
    @Override
    protected String getPopMenuTitle(DuduMessage data) {
        return contact == null ? null : contact.getShowName();

    }
}
