/*
 * Video message row for group chats. On construction it looks up the vibrator service and the
 * shared helper singletons. On each bind it lets the parent holder fill the row, then attaches
 * long-press menus to the video view and the voice-play layout, titled with the name of the group
 * supplied via setGroup. setGroup should therefore be called before bind, or the menu title is
 * null.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import me.torrenor.mobilecg.actions.DuduMessageActions;
import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.actions.MessageSendActions;
import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.actions.interfaces.IMessageSendActions;
import me.torrenor.mobilecg.adapter.BaseChatListAdapter;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.listener.ChatListEventListener;
import me.torrenor.mobilecg.util.LocalMessageUtils;
import me.torrenor.mobilecg.util.SequenceGenerator;
import me.torrenor.mobilecg.util.ToastUtils;
import me.torrenor.mobilecg.util.interfaces.ILocalMessageUtils;
import me.torrenor.mobilecg.util.interfaces.ISequenceGenerator;
import me.torrenor.mobilecg.util.interfaces.IToastUtils;

public class GroupChatVideoViewHolder extends VideoViewHolder implements IGroupSetter {

    
    IEventSender eventSender;
    IToastUtils toastUtils;
    ISequenceGenerator sequenceGenerator;
    ILocalMessageUtils localMessageUtils;
    IGroupActions groupActions;
    IDuduMessageActions duduMessageAction;
    IMessageSendActions messageSendActions;
    
    Vibrator vibrator;
    private BaseChatListAdapter adapter;

    private DuduGroup group;

    public GroupChatVideoViewHolder(View viewItem) {
        super(viewItem);
        vibrator = (Vibrator) viewItem.getContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        eventSender = EventSender.getInstance_();
        toastUtils = ToastUtils.getInstance_(context);
        sequenceGenerator = SequenceGenerator.getInstance_();
        localMessageUtils = LocalMessageUtils.getInstance_(context);
        
        // The group and message action helpers receive this holder as a second argument, while the
        // send actions take only the app.
        groupActions = GroupActions.getInstance_(app, this);
        duduMessageAction = DuduMessageActions.getInstance_(app,this);
        messageSendActions = MessageSendActions.getInstance_(app);
    }

    /**
     * The menu title is computed here, once per bind, so a group set afterwards leaves menus
     * already attached unchanged until the next bind.
     */
    @Override
    public void bind(DuduMessage data, BaseChatListAdapter chatListAdapter, ChatListEventListener listener) {
        super.bind(data, chatListAdapter, listener);
        chatListAdapterUtils.audioVideoLongClick(this.glViewVideo, this.glViewVideo, data, getPopMenuTitle(data), isBurned, false);
        // Both long-press handlers pass glViewVideo as the target view, so pressing the voice-play
        // area acts on the same video as pressing the video itself.
        chatListAdapterUtils.audioVideoLongClick(this.rlVoicePlay, this.glViewVideo, data, getPopMenuTitle(data), isBurned, false);
        this.adapter = chatListAdapter;
    }

    @Override
    public void setGroup(DuduGroup group) {
        this.group = group;
    }
    @Override
    protected String getPopMenuTitle(DuduMessage data) {
        return group == null ? null : group.getGroupName();
    }
}
