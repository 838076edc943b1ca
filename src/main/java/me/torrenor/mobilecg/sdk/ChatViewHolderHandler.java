/*
 * Lets a host build RecyclerView holders for chat messages: getViewType picks a type for each
 * DuduMessage, and createViewHolder builds the holder for that type.
 */
package me.torrenor.mobilecg.sdk;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import me.torrenor.mobilecg.database.entity.DuduMessage;

//聊天消息界面的UI创建
 public interface ChatViewHolderHandler {

     RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

     int getViewType(DuduMessage msg, int position, boolean isGroupChat);

     interface ChatViewHolder {
         void bind(DuduMessage msg);
    }
}
