/*
 * Text message row for a one-to-one chat: it holds the contact set through setContact and uses its
 * show name as the pop menu title.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.view.View;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;

public class SingleChatTextViewHolder extends TextViewHolder implements IContactSetter {
    private DuduContact contact;

    public SingleChatTextViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setContact(DuduContact contact) {
        this.contact = contact;
    }


    /**
     * The title comes from the contact alone, not from the message, and is null while no contact
     * is set.
     */
    @Override
    protected String getPopMenuTitle(DuduMessage data) {
        return contact == null ? null : contact.getShowName();

    }
}
