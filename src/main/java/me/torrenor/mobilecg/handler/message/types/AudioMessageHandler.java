/*
 * Supplies the notification text for messages whose type is "audio_sm": fitMessage picks out such
 * messages and getNotifyMessage returns one fixed string resource, read through the IResource
 * helper that the constructor obtains.
 */
package me.torrenor.mobilecg.handler.message.types;

import android.content.Context;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ResouceUtil;
import me.torrenor.mobilecg.handler.interfaces.IMessage;
import me.torrenor.mobilecg.handler.interfaces.IResource;

public class AudioMessageHandler implements IMessage {

    private Context context_;
    IResource resourceUtils;

    private AudioMessageHandler(Context context) {
        context_ = context;
        init_();
    }

    public static AudioMessageHandler getInstance_(Context context) {
        return new AudioMessageHandler(context);
    }

    private void init_() {
        this.resourceUtils = ResouceUtil.getInstance_(context_);
    }

    /**
     * Matches only the exact, case-sensitive type "audio_sm"; a null type throws
     * NullPointerException because equals is called on it.
     */
    @Override
    public boolean fitMessage(DuduMessage message) {
        return message.getMsgType().equals("audio_sm");
    }

    /**
     * The message body is never read, so every audio message gets the same text.
     */
    @Override
    public String getNotifyMessage(DuduMessage message) {
        return resourceUtils.getString(R.string.solrofen_notify_new_message_audio);
    }
}
