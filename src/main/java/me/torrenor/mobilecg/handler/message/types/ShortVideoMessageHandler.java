/*
 * Supplies notification text for short video messages of type "video_sm": fitMessage matches that
 * type exactly, and getNotifyMessage returns one fixed string resource read through the IResource
 * helper set up at construction.
 */
package me.torrenor.mobilecg.handler.message.types;

import android.content.Context;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ResouceUtil;
import me.torrenor.mobilecg.handler.interfaces.IMessage;
import me.torrenor.mobilecg.handler.interfaces.IResource;

public class ShortVideoMessageHandler implements IMessage {

    private Context context_;
    IResource resourceUtils;

    private ShortVideoMessageHandler(Context context, Object view) {
        context_ = context;
        init_();
    }

    /**
     * Passes null as the second constructor argument, and each call builds a new handler.
     */
    public static ShortVideoMessageHandler getInstance_(Context context) {
        return new ShortVideoMessageHandler(context, null);
    }

    private void init_() {
        this.resourceUtils = ResouceUtil.getInstance_(context_);
    }

    @Override
    public boolean fitMessage(DuduMessage message) {
        // A null type throws NullPointerException because equals is called on it.
        return message.getMsgType().equals("video_sm");
    }

    @Override
    public String getNotifyMessage(DuduMessage message) {
        // The video content is not read, so every matching message gets the same text.
        return resourceUtils.getString(R.string.solrofen_notify_new_message_video);
    }
}
