/*
 * Row view holder for live-stream header messages: the constructor looks up the avatar image and
 * text views once, and bind fills them from a LiveHeaderMessage.
 */
package me.torrenor.uisdk.activity.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobilecg.views.CGImageView;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.entity.LiveHeaderMessage;

public class LivingHeaderListViewHolder extends RecyclerView.ViewHolder {
    CGImageView imageView;
    TextView msgTextView;

    public LivingHeaderListViewHolder(View itemView) {
        super(itemView);
        imageView = (CGImageView) itemView.findViewById(R.id.img_avatar);
        msgTextView = (TextView) itemView.findViewById(R.id.tv_audience_name_and_content);
    }

    public void bind(LiveHeaderMessage data) {
        // A null message leaves the row showing whatever it last displayed, because recycled views
        // are not cleared here.
        if (data != null) {
            imageView.load(data.getAvatar());
            msgTextView.setText(String.format("%s：%s", data.getName(), data.getMessageContent()));
        }
    }
}
