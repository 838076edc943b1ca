/*
 * Row in the group video watcher list that shows one group member's avatar and name, styled
 * differently when that member started the group video. The holder finds its own views, fetches
 * the shared group video manager, and reports taps on the root layout to an ItemListener as the
 * row's adapter position. setItemClickListener must be called for taps to reach anyone.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.handler.GroupVideoManager;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoManager;
import me.torrenor.mobilecg.listener.ItemListener;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.views.CGImageView;

public class GroupVideoWatcherViewHolder extends RecyclerView.ViewHolder {
    View viewBorder;
    TextView txtName;
    CGImageView imgAvatar;
    RelativeLayout rlRootWatcher;
    ItemListener listener;

    IGroupVideoManager groupVideoManager;

    public GroupVideoWatcherViewHolder(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    private void init_(View view) {
        this.viewBorder = view.findViewById(R.id.view_border);
        this.txtName = (TextView) view.findViewById(R.id.txt_name);
        this.imgAvatar = (CGImageView) view.findViewById(R.id.img_avatar);
        this.rlRootWatcher = (RelativeLayout) view.findViewById(R.id.rl_root_watcher);
        // The click handler is attached only when the layout contains rl_root_watcher.
        if (this.rlRootWatcher != null) {
            this.rlRootWatcher.setOnClickListener(v -> watcherClick());
        }
        groupVideoManager = GroupVideoManager.getInstance_();
    }

    public void setItemClickListener(ItemListener listener) {
        this.listener = listener;
    }

    public void bind(DuduGroupContact groupContact) {
        this.imgAvatar.load(groupContact.getContact().getAvatarUrl());
        this.txtName.setText(groupContact.getContact().getShowName());
        // The name label shows only for members selected as watchers; otherwise it is removed from
        // the layout.
        this.txtName.setVisibility(groupContact.isSelectedAsWatcher() ? View.VISIBLE : View.GONE);
        // Expects the manager to hold information for this group with a non-null sender id;
        // otherwise this comparison throws.
        if (groupVideoManager.getGroupVideoInformation(groupContact.getGroupId())
                .getFromUserId().equals(groupContact.getContactId())) {
            // 发起人
            imgAvatar.setBackgroundResource(R.drawable.solrofen_shape_stroke_group_video_watch_creator);
            txtName.setBackgroundResource(R.drawable.solrofen_shape_group_video_watcher_create);
            viewBorder.setBackgroundResource(R.drawable.solrofen_shape_stroke_group_video_watch_creator);
        } else {
            imgAvatar.setBackgroundResource(R.drawable.solrofen_shape_circle_white_30);
            txtName.setBackgroundResource(R.drawable.solrofen_shape_rect_corner_max_white_30);
            viewBorder.setBackgroundResource(R.drawable.solrofen_shape_circle_white_border);
        }

    }

    void watcherClick() {
        int position = getAdapterPosition();
        Utils.debug("GroupVideo >> watcherClick listener==null? " + (listener == null) + " AdapterPos: " + position);
        // getAdapterPosition returns -1 when the holder has no current position, for example after
        // removal, so such taps are ignored.
        if (listener != null && position > -1) {
            listener.onClick(getAdapterPosition());
        }
    }
}
