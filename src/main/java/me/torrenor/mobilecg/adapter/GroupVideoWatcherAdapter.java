/*
 * Backs a RecyclerView list of group-video watchers kept in an in-memory list of contacts. Callers
 * replace the whole list with addAll, or change it one contact at a time with addOne, removeOne
 * and removeAll. Each change reports the new size through WatcherCountCallback. When a contact is
 * added, the group video's initiator, read from IGroupVideoManager, is kept at the top. A tap on a
 * row goes to expandItem, which uses lastPosition to keep one tapped row marked as selected.
 */
package me.torrenor.mobilecg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.adapter.viewholder.GroupVideoWatcherViewHolder;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.handler.GroupVideoManager;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoManager;
import me.torrenor.mobilecg.listener.ItemListener;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.util.Utils;

public class GroupVideoWatcherAdapter extends RecyclerView.Adapter<GroupVideoWatcherViewHolder> {

    Context context;
    IGroupVideoManager groupVideoManager;

    /**
     * afterInject runs here so the list, the inflater and the manager exist before any other
     * method is called.
     */
    private GroupVideoWatcherAdapter(Context context) {
        this.context = context;
        afterInject();
    }

    public static GroupVideoWatcherAdapter getInstance_(Context context) {
        return new GroupVideoWatcherAdapter(context);
    }

    private List<DuduGroupContact> datas;
    private LayoutInflater layoutInflater;
    private WatcherCountCallback watcherCountCallback;
    /**
     * Index of the row last marked by a tap, or -1 when none is marked; removeOne, removeAll and
     * addOne adjust it as rows change.
     */
    private int lastPosition = -1;

    void afterInject() {
        datas = new ArrayList<>();
        layoutInflater = LayoutInflater.from(context);
        groupVideoManager = GroupVideoManager.getInstance_();
    }

    /**
     * Replaces every row, reports the new count and redraws the whole list.
     */
    public void addAll(List<DuduGroupContact> contacts) {
        datas.clear();
        datas.addAll(contacts);
        updateWatcherCount();
        notifyDataSetChanged();
    }

    public void setWatcherCountCallback(WatcherCountCallback watcherCountCallback) {
        this.watcherCountCallback = watcherCountCallback;
    }

    public void addOne(DuduGroupContact contact) {
        // contains relies on the contact's equals, whereas removeOne and getItemPostion match by
        // contact ID.
        if (!datas.contains(contact)) {
            // Placement depends on who started the group's video; if the manager has no
            // information for the group, the contact is not inserted.
            GroupVideoResult result = groupVideoManager.getGroupVideoInformation(contact.getGroupId());
            if (result != null) {
                // 新增的是发起者，直接排在首位
                if (result.getFromUserId().equals(contact.getContactId())) {
                    datas.add(0, contact);
                    notifyItemInserted(0);
                } else {
                    // 如果首位已经是发起者，则排在发起者下面
                    if (datas.size() > 0 && datas.get(0).getContactId().equals(result.getFromUserId())) {
                        datas.add(1, contact);
                        notifyItemInserted(1);
                    } else {
                        datas.add(0, contact);
                        notifyItemInserted(0);
                    }
                }
            }
            updateWatcherCount();
            if (lastPosition != -1) {
                lastPosition++;
            }
        }
    }

    public void removeOne(DuduGroupContact contact) {
        // Matching by contact ID means a different object for the same contact still removes its
        // row.
        int p = getItemPostion(contact);
        if (p != -1) {
            datas.remove(p);
            updateWatcherCount();

            // Example: with row 3 marked, removing row 1 moves the mark to 2; removing row 3
            // itself clears the mark.
            if (lastPosition > p) {
                lastPosition--;
            } else if (lastPosition == p) {
                lastPosition = -1;
            }
            // A list that is now empty gets a full refresh; otherwise only the removed row is
            // animated out.
            if (getItemCount() == 0) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(p);
            }
        }
    }

    public void removeAll() {
        datas.clear();
        updateWatcherCount();
        lastPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Linear scan by contact ID that returns the first match, or -1 when the contact is absent.
     */
    private int getItemPostion(DuduGroupContact contact) {
        for (int i = 0; i < getItemCount(); i++) {
            DuduGroupContact data = getItem(i);
            if (data.getContactId().equals(contact.getContactId())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public GroupVideoWatcherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GroupVideoWatcherViewHolder watcherHolder = new GroupVideoWatcherViewHolder(layoutInflater.inflate(R.layout.solrofen_item_group_video_watcher, parent, false));
        // Each holder passes a tap, with its position, to expandItem; long presses do nothing.
        watcherHolder.setItemClickListener(new ItemListener() {
            @Override
            public void onClick(int position) {
                expandItem(position);
            }

            @Override
            public void onLongClick(int position) {

            }
        });
        return watcherHolder;
    }

    @Override
    public void onBindViewHolder(GroupVideoWatcherViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public DuduGroupContact getItem(int i) {
        return datas.get(i);
    }

    private void expandItem(int newPos) {
        // Taps that Utils.isFastDoubleClick reports as too quick are ignored.
        if (!Utils.isFastDoubleClick()) {
            Utils.debug("GroupVideo >> lastPos: " + lastPosition + " newPos: " + newPos);
            // A lastPosition at or beyond the current size is treated the same as no marked row.
            if (lastPosition != -1 && lastPosition < datas.size()) {
                // Tapping the marked row again flips its flag and clears lastPosition, so the next
                // tap starts fresh.
                if (lastPosition == newPos) {
                    datas.get(newPos).setSelectedAsWatcher(!getWatcherSelected(newPos));
                    lastPosition = -1;
                    notifyItemChanged(newPos);
                } else {
                    // Example: row 2 is marked and row 5 is tapped; row 2 is cleared and redrawn,
                    // then row 5 is set and becomes lastPosition.
                    datas.get(lastPosition).setSelectedAsWatcher(false);
                    notifyItemChanged(lastPosition);
                    datas.get(newPos).setSelectedAsWatcher(true);
                    lastPosition = newPos;
                    notifyItemChanged(newPos);
                }
            } else {
                datas.get(newPos).setSelectedAsWatcher(true);
                lastPosition = newPos;
                notifyItemChanged(newPos);
            }
        }
    }
    
    private boolean getWatcherSelected(int pos) {
        return datas.get(pos).isSelectedAsWatcher();
    }

    /**
     * Reports the current size, 0 after removeAll. setWatcherCountCallback must have been called
     * before any add or remove, because the callback is invoked directly.
     */
    private void updateWatcherCount() {
        watcherCountCallback.callback(datas.size());
    }

    public interface WatcherCountCallback {
        void callback(int count);
    }
}
