/*
 * Shows one system or group notice in the chat list, rendering the message's raw text with face
 * images and its time through a shared utility. Any message type outside the known notice types
 * shows a generic unknown-message tip instead of its raw text.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.sdk.ChatViewHolderHandler;
import me.torrenor.mobilecg.util.CommViewHolderUtils;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;

public class SystemViewHolder extends RecyclerView.ViewHolder implements ChatViewHolderHandler.ChatViewHolder {

    TextView txtContent;
    TextView txtTime;
    Context context;
    IFaceUtils faceUtils;
    CommViewHolderUtils chatListAdapterUtils;

    public SystemViewHolder(View viewItem) {
        super(viewItem);
        init_(viewItem);
    }

    /**
     * Looks up the text views and fetches the shared face and time helpers once for this item
     * view.
     */
    private void init_(View viewItem) {
        txtContent = (TextView) viewItem.findViewById(R.id.txt_content);
        txtTime = (TextView) viewItem.findViewById(R.id.txt_time);
        context = viewItem.getContext();
        this.faceUtils = FaceUtils.getInstance_(context);
        this.chatListAdapterUtils = CommViewHolderUtils.getInstance_(context);
    }

    @Override
    public void bind(DuduMessage message) {
        // Known notice types show the raw text; anything else, including a null type, shows the
        // tip string.
        String content = isUnknowMessage(message.getMsgType()) ? context.getString(R.string.solrofen_chat_unknow_tips) : message.getMsgRaw();
        txtContent.setText(faceUtils.getFaceTextImage(content, txtContent));
        chatListAdapterUtils.setTimeText(txtTime, message);
    }

    /**
     * Compares against each known type in turn; no match returns true.
     */
    private boolean isUnknowMessage(String msgType) {
        boolean isUnknow = true;
        String[] types = {
                "system_notify",
                "group_add",
                "group_del",
                "group_mem_add",
                "group_mem_exit",
                "group_msg"
        };
        for (String type : types) {
            if (type.equals(msgType)) {
                isUnknow = false;
                break;
            }
        }
        return isUnknow;
    }
}
