/*
 * Shows a fixed "unknown message" tip, with the avatar and time, for messages that this list
 * cannot display. The tip goes through the face utility before it is shown, and long press is
 * wired with an empty title.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;

public class UnknownViewHolder extends AvatarViewHolder {


    TextView txtContent;
    TextView txtTime;
    IFaceUtils faceUtils;

    public UnknownViewHolder(View viewItem) {
        super(viewItem);
        txtContent = (TextView) viewItem.findViewById(R.id.txt_content);
        txtTime = (TextView) viewItem.findViewById(R.id.txt_time);
        faceUtils = FaceUtils.getInstance_(context);
    }

    @Override
    public void bind(DuduMessage data) {
        super.bind(data);
        chatListAdapterUtils.setTimeText(txtTime, data);
        String content = context.getString(R.string.solrofen_chat_unknow_tips);
        txtContent.setText(faceUtils.getFaceTextImage(content, txtContent));
        chatListAdapterUtils.viewLongClick(txtContent, data, "");
    }
}
