/*
 * Shows a plain text chat message in a bubble, on top of the avatar row set up by the parent
 * holder. bind hides the status icons, sets the time and text, and picks a bubble drawable by
 * sender and layout direction. It then centers text whose measured width equals the bubble minimum
 * and wires long press. For the user's own messages it maps the send status to the loading and
 * fail icons and, for one status, to resend clicks. Subclasses can override getPopMenuTitle,
 * needCenter or processLongClick.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.listener.NormalCallback;
import me.torrenor.mobilecg.model.TextMessageData;
import me.torrenor.mobilecg.util.Utils;

public class TextViewHolder extends AvatarViewHolder {


    protected NormalCallback callback;

    ProgressBar imgLoading;
    ImageView imgFail;
    TextView txtTime;
    TextView txtContent;
    /**
     * Read once from a dimension in pixels; needCenter compares the measured text width against
     * it.
     */
    private int minW;//气泡的最小宽度

    public TextViewHolder(View viewItem) {
        super(viewItem);
        txtTime = (TextView) viewItem.findViewById(R.id.txt_time);
        imgLoading = (ProgressBar) viewItem.findViewById(R.id.img_loading);
        imgFail = (ImageView) viewItem.findViewById(R.id.img_fail);
        txtContent = (TextView) viewItem.findViewById(R.id.txt_content);
        minW = context.getResources().getDimensionPixelSize(R.dimen.solrofen_item_chat_txt_min_w);
    }

    @Override
    public void bind(DuduMessage data) {
        super.bind(data);

        // Holders are recycled, so icons from an earlier message are hidden first; the null checks
        // allow layouts that lack these views.
        if (imgFail != null) {
            imgFail.setVisibility(View.GONE);
        }
        if (imgLoading != null) {
            imgLoading.setVisibility(View.GONE);
        }

        chatListAdapterUtils.setTimeText(txtTime, data);

        // The message counts as the user's own when its sender equals the uid from config; this
        // picks the bubble side.
        boolean isMine = data.getSender().equals(config.getUid());

        // Falls back to the raw message when no TextMessageData comes back, and null or empty text
        // becomes "" before display.
        TextMessageData txtMessageData = data.getMessageObject(TextMessageData.class);
        String text;
        if (txtMessageData == null) {
            text = data.getMsgRaw();
        } else {
            text = txtMessageData.getText();
        }
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        chatListAdapterUtils.setTextViewText(txtContent, text, false, true); //设置文本内容
        txtContent.setBackgroundResource(getLayoutbackground(isMine));  //设置聊天气泡
        // Text at exactly the minimum width is centered in the bubble; any other width is
        // start-aligned and vertically centered.
        if (needCenter(txtContent)) {
            txtContent.setGravity(Gravity.CENTER);
        } else {
            txtContent.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        processLongClick(txtContent, text, data);
        boolean mine = data.getSender().equals(config.getUid());
        if (mine) {
            // Clears a click listener a recycled holder may still carry, before status 4 may set a
            // resend click again.
            txtContent.setOnClickListener(null);
            // Statuses -1, 1 and 4 are each passed to changeTxtMsgUI; only 4 also makes the fail
            // icon and the bubble resend on click, and any other status leaves both icons hidden.
            switch (data.getMsgStatus()) {
                case -1:
                    chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, -1);
                    break;
                case 1:
                    chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, 1);
                    break;
                case 4:
                    chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, 4);
                    chatListAdapterUtils.clickToReSend(imgFail, data);
                    chatListAdapterUtils.clickToReSend(txtContent, data);
                    break;
                default:
                    break;
            }
        }
    }

    private int getLayoutbackground(boolean isMine) {
        int backgroundId;
        try {
            // RTL is checked on the avatar view; if that check throws, the left-to-right drawables
            // are used, as in the non-RTL branch.
            if (Utils.getLayoutDirectionisRTL(avatarView)) {
                backgroundId = isMine ? R.drawable.solrofen_selector_bg_chat_rtl_my : R.drawable.solrofen_selector_bg_chat_rtl_other;
            } else {
                backgroundId = isMine ? R.drawable.solrofen_selector_bg_chat_my : R.drawable.solrofen_selector_bg_chat_other;
            }
        } catch (Exception e) {
            backgroundId = isMine ? R.drawable.solrofen_selector_bg_chat_my : R.drawable.solrofen_selector_bg_chat_other;
        }
        return backgroundId;
    }

    protected boolean needCenter(TextView textView) {
        // measure(0, 0) passes UNSPECIFIED specs, so the width is measured without a parent limit;
        // the result is true only on exact equality, and one pixel more means not centered.
        textView.measure(0, 0);
        int measuredWidth = textView.getMeasuredWidth();
        return (measuredWidth == minW);
    }

    protected void processLongClick(View view, String text, DuduMessage message) {
        // Long press handling is delegated, using the title from getPopMenuTitle.
        chatListAdapterUtils.txtLongClick(view, text, message, getPopMenuTitle(message));
    }

    protected String getPopMenuTitle(DuduMessage message) {
        // The base holder supplies no popup title; subclasses override this to give one.
        return null;
    }
}
