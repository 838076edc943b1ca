/*
 * Audio message holder for group chats. Its getPopMenuTitle returns the name of the group last
 * passed to setGroup, or null before any group is set.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.view.View;

import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduMessage;

public class GroupChatAudioViewHolder extends AudioViewHolder implements IGroupSetter{
    private DuduGroup group;

    public GroupChatAudioViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setGroup(DuduGroup group) {
        this.group = group;
    }

    @Override
    protected String getPopMenuTitle(DuduMessage data) {
        return group == null? null : group.getGroupName();
    }


}
