/*
 * Handles "system_notify" messages by passing their raw body straight through as the notification
 * text, with no parsing or formatting.
 */
package me.torrenor.mobilecg.handler.message.types;

import android.content.Context;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ResouceUtil;
import me.torrenor.mobilecg.handler.interfaces.IMessage;
import me.torrenor.mobilecg.handler.interfaces.IResource;

public class MessageDescHandler implements IMessage {

    private Context context_;
    IResource resourceUtils;

    private MessageDescHandler(Context context) {
        context_ = context;
        init_();
    }

    public static MessageDescHandler getInstance_(Context context) {
        return new MessageDescHandler(context);
    }

    private void init_() {
        this.resourceUtils = ResouceUtil.getInstance_(context_);
    }

    @Override
    public boolean fitMessage(DuduMessage message) {
        // Exact, case-sensitive match; a null type throws NullPointerException.
        return message.getMsgType().equals("system_notify");
    }

    @Override
    public String getNotifyMessage(DuduMessage message) {
        // The body is returned unchanged, so a null or empty body gives a null or empty
        // notification text.
        return message.getMsgRaw();
    }
}
