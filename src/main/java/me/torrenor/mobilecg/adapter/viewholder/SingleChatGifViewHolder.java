/*
 * Gif message row for a one-to-one chat: it remembers the contact given through setContact and
 * uses that contact's show name as the pop menu title.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.view.View;

import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;

public class SingleChatGifViewHolder extends GifViewHolder implements IContactSetter {
    private DuduContact contact;
    @Override
    public void setContact(DuduContact contact) {
        this.contact = contact;
    }
    public SingleChatGifViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The message argument is ignored, so every gif row bound to the same contact gets the same
     * title, or null without a contact.
     */
    @Override
    protected String getPopMenuTitle(DuduMessage data) {
        return contact == null ? null : contact.getShowName();
    }
}
