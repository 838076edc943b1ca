/*
 * Gives the notification text for "user_defined" messages, taken from the push text carried inside
 * the message's own JSON body. The raw body is parsed into UserDefineMsgData on every call. A
 * failed parse yields null rather than a default string.
 */
package me.torrenor.mobilecg.handler.message.types;

import android.content.Context;

import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ResouceUtil;
import me.torrenor.mobilecg.handler.interfaces.IMessage;
import me.torrenor.mobilecg.handler.interfaces.IResource;
import me.torrenor.mobilecg.model.UserDefineMsgData;

public class CustomMessageHandler implements IMessage {
    private Context context_;
    IResource resourceUtils;

    private CustomMessageHandler(Context context) {
        context_ = context;
        init_();
    }

    public static CustomMessageHandler getInstance_(Context context) {
        return new CustomMessageHandler(context);
    }

    private void init_() {
        this.resourceUtils = ResouceUtil.getInstance_(context_);
    }

    @Override
    public boolean fitMessage(DuduMessage message) {
        // Exact, case-sensitive match; a null type throws NullPointerException.
        return message.getMsgType().equals("user_defined");
    }

    @Override
    public String getNotifyMessage(DuduMessage message) {

        // The raw body is parsed as UserDefineMsgData; if the parser gives back null, there is
        // no push text.
        UserDefineMsgData msgData = JsonProxy.fromJson(message.getMsgRaw(), UserDefineMsgData.class);
        if (msgData == null) {
            return null;
        }
        // This can itself be null or empty when the parsed body carries no push text, and nothing
        // here supplies a default.
        return msgData.getPushText();
    }
}
