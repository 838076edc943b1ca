/*
 * Gives notification text for "gif" messages. The text is the name stored in the message's JSON
 * body, or a fixed animation-emoticon string when the body cannot be parsed or has no name.
 */
package me.torrenor.mobilecg.handler.message.types;

import android.content.Context;
import android.text.TextUtils;

import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.interfaces.IMessage;
import me.torrenor.mobilecg.model.GifMsgBody;

public class GifMessageHandler implements IMessage {
    private Context context;

    private GifMessageHandler(Context context) {
        this.context = context;
    }

    public static GifMessageHandler getInstance(Context context) {
        return new GifMessageHandler(context);
    }

    @Override
    public boolean fitMessage(DuduMessage message) {
        // TextUtils.equals accepts a null type and simply returns false for it.
        return TextUtils.equals(message.getMsgType(), "gif");
    }

    @Override
    public String getNotifyMessage(DuduMessage message) {
        GifMsgBody gifMsgBody = JsonProxy.fromJson(message.getMsgRaw(), GifMsgBody.class);
        String notifyMsg = null;
        if (gifMsgBody != null) {
            notifyMsg = gifMsgBody.getName();
        }
        // isEmpty covers both a null body, which leaves notifyMsg null, and an empty name, so both
        // fall back to the resource string.
        if (TextUtils.isEmpty(notifyMsg)) {
            notifyMsg = context.getString(R.string.solrofen_animation_emoticon);
        }
        return notifyMsg;
    }
}
