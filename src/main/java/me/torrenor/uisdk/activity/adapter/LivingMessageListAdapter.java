/*
 * Feeds a RecyclerView with live messages, newest first, with an optional header row on top. Once
 * setHeader has run, adapter position 0 is the header and every message sits one position below
 * its index in data. getItemCount, getItemViewType, onBindViewHolder and the notify calls all
 * apply that same offset. addMessage inserts at the front and drops the oldest entry once more
 * than 100 are held.
 */
package me.torrenor.uisdk.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.torrenor.mobilecg.util.Utils;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.activity.viewholder.LivingHeaderListViewHolder;
import me.torrenor.uisdk.activity.viewholder.LivingMessageListViewHolder;
import me.torrenor.uisdk.entity.LiveHeaderMessage;
import me.torrenor.uisdk.entity.LivingMessage;

public class LivingMessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<LivingMessage> data = new ArrayList<LivingMessage>();
    public final static int HEADER = 1;
    public final static int NORMAL = 2;
    boolean hasHeader = false;
    int msgSize;


    public LivingMessageListAdapter(int msgSize){
        super();
        this.msgSize = msgSize;
    }

    @Override
    public int getItemCount() {
        return data.size() + (hasHeader?1:0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType== HEADER){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.solrofen_vh_live_header,viewGroup,false);
            holder = new LivingHeaderListViewHolder(view);
        }else{
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.solrofen_item_living_message,viewGroup,false);
            holder = new LivingMessageListViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Utils.debugFormat("####### onBindViewHolder position:%s",position);
        // With a header, position 3 binds data index 2; without one, positions equal indexes.
        if(holder instanceof LivingHeaderListViewHolder){
            ((LivingHeaderListViewHolder) holder).bind(header);
        }else if(holder instanceof LivingMessageListViewHolder){
            ((LivingMessageListViewHolder) holder).bind(data.get(hasHeader&&position>0?position-1:position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader&&position==0?HEADER:NORMAL;
    }

    private LiveHeaderMessage header;
    public void setHeader(LiveHeaderMessage header){
        this.header = header;
        // The first call inserts the header row at 0, and later calls only refresh it. Nothing in
        // this class clears hasHeader, so clearData leaves the header in place.
        if(hasHeader){
            notifyItemChanged(0);
        }else{
            hasHeader = true;
            notifyItemInserted(0);
        }
    }

    public void addMessage(LivingMessage msg){
        // The oldest message is at the end. With a header and 101 messages, it is removed from
        // index 100 and reported at position 101, then the new one is added, keeping the count at
        // 101.
        if(data.size()>100){
            data.remove(data.size()-1);
            notifyItemRemoved(hasHeader?data.size()+1:data.size());
        }
        data.add(0,msg);
        // The new message sits just below the header, so the insert is reported there.
        notifyItemInserted(hasHeader?1:0);
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public List<LivingMessage> getMessageData(){
        // This is a read-only view of the live list, newest first, so it reflects later adds and
        // clears.
        return Collections.unmodifiableList(data);
    }
}
