/*
 * Chat call row for a one-to-one chat: it keeps the contact passed to setContact and uses that
 * contact's display name as the title of the row's pop menu.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.view.View;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;

public class SingleChatCallViewHolder extends CallViewHolder implements IContactSetter {
    private DuduContact contact;

    public SingleChatCallViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setContact(DuduContact contact) {
        this.contact = contact;
    }


    /**
     * Returns null when setContact has not been called or was given null; otherwise it returns the
     * contact's show name, whatever the message is.
     */
    @Override
    protected String getPopMenuTitle(DuduMessage data) {
        return contact == null ? null : contact.getShowName();

    }
}
