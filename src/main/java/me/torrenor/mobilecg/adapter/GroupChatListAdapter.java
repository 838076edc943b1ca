/*
 * Builds and binds RecyclerView rows for a group chat's message list on top of
 * BaseChatListAdapter<DuduGroup>. onCreateViewHolder maps each listed view type number to a layout
 * and one of the group chat holder classes, and hands every other type to the base class. Any
 * resulting holder that is an AvatarViewHolder is then set to show avatar and nickname.
 * onBindViewHolder first gives the group to holders that accept it and binds praise rows, then
 * lets the base class finish the binding. Instances come from getInstance_.
 */
package me.torrenor.mobilecg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.adapter.viewholder.AvatarViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.GroupChatAudioViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.GroupChatGifViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.GroupChatImageViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.GroupChatTextViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.GroupChatVideoViewHolder;
import me.torrenor.mobilecg.adapter.viewholder.IGroupSetter;
import me.torrenor.mobilecg.adapter.viewholder.PraiseVideoViewHolder;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduMessage;

/**
 * 群聊消息列表的adapter
 */

public class GroupChatListAdapter extends BaseChatListAdapter<DuduGroup> {

    protected GroupChatListAdapter(Context context) {
        super(context);
    }

    public static GroupChatListAdapter getInstance_(Context context) {
        return new GroupChatListAdapter(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View itemView;
        switch (viewType) {
            case 1:{
                // Inflating with a null root means the XML root's layout parameters are not
                // applied at inflation. RecyclerView then gives the item default parameters from
                // its layout manager.
                itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_txt_r, null);
                vh = new GroupChatTextViewHolder(itemView);
                break;
            }
            // These three view types share the same text layout and holder.
            case 0:
            case 11:
            case 13:
            {
                itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_txt_l, null);
                vh = new GroupChatTextViewHolder(itemView);
                break;
            }
            case 3:{
                itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_img_r, null);
                vh = new GroupChatImageViewHolder(itemView);
                break;
            }
            case 2:{
                itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_img_l, null);
                vh = new GroupChatImageViewHolder(itemView);
                break;
            }
            case 7:{
                itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_audio_r, null);
                vh = new GroupChatAudioViewHolder(itemView);
                break;
            }
            case 6:{
                itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_audio_l, null);
                vh = new GroupChatAudioViewHolder(itemView);
                break;
            }
            case 10:{
                itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_gif_r, null);
                vh = new GroupChatGifViewHolder(itemView);
                break;
            }
            case 9:{
                itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_gif_l, null);
                vh = new GroupChatGifViewHolder(itemView);
                break;
            }
            case 15:
            {
                itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_video_r, null);
                vh = new GroupChatVideoViewHolder(itemView);
                break;
            }
            case 14:
            {
                itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_video_l, null);
                vh = new GroupChatVideoViewHolder(itemView);
                break;
            }
            case 16:
            {
                itemView = layoutInflater.inflate(R.layout.solrofen_item_video_praise_system, null);
                vh = new PraiseVideoViewHolder(itemView);
                break;
            }
            // Types 17 and 18 reuse GroupChatVideoViewHolder, each with its own layout.
            case 18:
            {
                itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_back_video_r, null);
                vh = new GroupChatVideoViewHolder(itemView);
                break;
            }
            case 17:
            {
                itemView = layoutInflater.inflate(R.layout.solrofen_item_chat_back_video_l, null);
                vh = new GroupChatVideoViewHolder(itemView);
                break;
            }
            // Any type not listed here is created by BaseChatListAdapter, with the same parent and
            // type.
            default: {
                vh = super.onCreateViewHolder(parent, viewType);
                break;
            }
        }
        // This also applies to holders built by the base class, so every avatar-capable row in
        // this adapter shows both avatar and nickname.
        if (null != vh && vh instanceof AvatarViewHolder){
            ((AvatarViewHolder) vh).showAvatar(true);
            ((AvatarViewHolder) vh).setShowNickname(true);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DuduMessage data = getOneData(position);
        // The group is set before super.onBindViewHolder runs, so it is already in place when the
        // base class binds the holder.
        if (holder instanceof IGroupSetter) {
            ((IGroupSetter) holder).setGroup(getChatEntity());
        }

        // Praise rows are bound here with the message. The base class binding still runs for them
        // afterwards, as for every other holder.
        if(holder instanceof PraiseVideoViewHolder)
        {
            PraiseVideoViewHolder praiseViewHolder = (PraiseVideoViewHolder)holder;
            praiseViewHolder.bind(data);
        }

        super.onBindViewHolder(holder, position);
    }
}
