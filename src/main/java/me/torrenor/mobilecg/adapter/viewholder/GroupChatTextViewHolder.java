/*
 * Text message row for group chats that titles each message's pop-up menu with the name of the
 * group given through setGroup.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.view.View;

import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduMessage;

public class GroupChatTextViewHolder extends TextViewHolder implements IGroupSetter {
    private DuduGroup group;

    public GroupChatTextViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setGroup(DuduGroup group) {
        this.group = group;
    }

    @Override
    protected String getPopMenuTitle(DuduMessage data) {
        // The message argument is ignored; null before any group is set.
        return group == null ? null : group.getGroupName();
    }
}
