/*
 * Video message row for a one-to-one chat: it keeps the contact from setContact, titles the pop
 * menu with that contact's show name, and, once the base binding is done, attaches long-click
 * handling to both the video view and the voice-play layout. The contact is read during bind, so
 * setContact has to be called before bind for the title and the local flag to match that contact.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.view.View;

import me.torrenor.mobilecg.adapter.BaseChatListAdapter;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.listener.ChatListEventListener;

public class SingleChatVideoViewHolder extends VideoViewHolder implements IContactSetter {
    private DuduContact contact;
    @Override
    public void setContact(DuduContact contact) {
        this.contact = contact;
    }


    public SingleChatVideoViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected String getPopMenuTitle(DuduMessage data) {

        return contact == null ? null : contact.getShowName();
    }

    /**
     * The long-click handlers get this.isBurned and the local flag as they stand at bind time, so
     * a contact set after bind does not reach them until the next bind.
     */
    @Override
    public void bind(DuduMessage data, BaseChatListAdapter adapter, ChatListEventListener chatListEventListener) {
        super.bind(data, adapter, chatListEventListener);
        // With no contact, the local flag passed to both long-click handlers defaults to false.
        boolean isLocal = contact == null ? false : contact.isLocal();
        chatListAdapterUtils.audioVideoLongClick(glViewVideo, glViewVideo, data, getPopMenuTitle(data), this.isBurned, isLocal);
        // This call repeats the previous one with rlVoicePlay as the clicked view, while
        // glViewVideo stays as the second argument in both calls.
        chatListAdapterUtils.audioVideoLongClick(rlVoicePlay, glViewVideo, data, getPopMenuTitle(data), this.isBurned, isLocal);

    }
}
