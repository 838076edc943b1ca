/*
 * Row view holder for live-stream chat messages that shows "name：content" and tints the text with
 * a colour chosen from the sender's name. The same sender therefore keeps the same colour across
 * rows.
 */
package me.torrenor.uisdk.activity.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobilecg.util.Utils;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.entity.LivingMessage;

public class LivingMessageListViewHolder extends RecyclerView.ViewHolder {

    public TextView tvNameAndContent;
    public View itemView;

    /**
     * Palette of ARGB text colours; its length (11) is the modulus used in bind.
     */
    private final static int[] COLORS = new int[]{
            0xffff6eb4,
            0xfff08080,
            0xffee7ae9,
            0xffcd661d,
            0xff8db6cd,
            0xff79cdcd,
            0xff4876ff,
            0xff4169e1,
            0xff00cd00,
            0xff48d1cc,
            0xffffd700
    };

    public LivingMessageListViewHolder(View itemView) {
        super(itemView);
        tvNameAndContent = (TextView) itemView.findViewById(R.id.tv_audience_name_and_content);
        this.itemView = itemView;
    }

    public void bind(LivingMessage message) {
        if (message != null) {
            tvNameAndContent.setText(String.format("%s：%s", message.getName(), message.getMessageContent()));
            // Java's % keeps the sign of the hash, so the remainder lies in -10..10 and Math.abs
            // folds it to 0..10; e.g. a hash of -25 gives -25 % 11 = -3, so the index is 3.
            int index = Math.abs(message.getName().hashCode() % COLORS.length);
            Utils.debugFormat("LivingVideo bind index:%s", index);
            final int color = COLORS[index];
            tvNameAndContent.setTextColor(color);
        }
    }
}
