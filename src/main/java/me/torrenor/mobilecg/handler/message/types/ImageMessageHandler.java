/*
 * Supplies notification text for picture messages of type "picurl": fitMessage matches that type
 * exactly, and getNotifyMessage returns one fixed string resource through the IResource helper
 * created in the constructor.
 */
package me.torrenor.mobilecg.handler.message.types;

import android.content.Context;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ResouceUtil;
import me.torrenor.mobilecg.handler.interfaces.IMessage;
import me.torrenor.mobilecg.handler.interfaces.IResource;

public class ImageMessageHandler implements IMessage {

    private Context context_;
    IResource resourceUtils;

    private ImageMessageHandler(Context context) {
        context_ = context;
        init_();
    }

    public static ImageMessageHandler getInstance_(Context context) {
        return new ImageMessageHandler(context);
    }

    private void init_() {
        this.resourceUtils = ResouceUtil.getInstance_(context_);
    }

    @Override
    public boolean fitMessage(DuduMessage message) {
        // Throws NullPointerException if the message type is null, because equals is called on it.
        return message.getMsgType().equals("picurl");
    }

    /**
     * The picture data is not inspected, so all matching messages share one text.
     */
    @Override
    public String getNotifyMessage(DuduMessage message) {
        return resourceUtils.getString(R.string.solrofen_notify_new_message_pic);
    }
}
