/*
 * Builds notification text for video call messages of type "video_call" or "video_call_out". The
 * constructor fetches a resource helper and a time formatter before anything else runs.
 * getNotifyMessage then fills one format string either with the call's reason or with its talk
 * time, which the formatter turns into text.
 */
package me.torrenor.mobilecg.handler.message.types;

import android.content.Context;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ResouceUtil;
import me.torrenor.mobilecg.handler.interfaces.IMessage;
import me.torrenor.mobilecg.handler.interfaces.IResource;
import me.torrenor.mobilecg.util.TimeUtils;
import me.torrenor.mobilecg.util.interfaces.ITimeUtils;

public class CallMessageHandler implements IMessage {
    Context context;
    IResource resourceUtils;
    ITimeUtils timeUtils;

    private CallMessageHandler(Context context) {
        this.context = context;
        init();
    }

    public static CallMessageHandler getInstance_(Context context) {
        return new CallMessageHandler(context);
    }

    /**
     * Runs from the constructor, so both helpers are set before fitMessage or getNotifyMessage can
     * be called.
     */
    void init(){
        this.resourceUtils = ResouceUtil.getInstance_(context);
        timeUtils = TimeUtils.getInstance_(context);
    }


    /**
     * Either type string matches exactly; a null type throws NullPointerException because equals
     * is called on it.
     */
    @Override
    public boolean fitMessage(DuduMessage message) {
        return message.getMsgType().equals("video_call")
                || message.getMsgType().equals("video_call_out");
    }

    @Override
    public String getNotifyMessage(DuduMessage message) {

        // Only a missed value of exactly 1 counts as missed; any other value, 0 included, takes
        // the talk-time branch.
        boolean isMissCall = message.getCallMessageRaw().getMissed() == 1;

        // Both branches read the same format resource: a missed call fills it with the reason from
        // the raw call data, an answered one with getCallingTime applied to the talk time with
        // false as its second argument.
        return isMissCall ? String.format(
                        resourceUtils.getString(R.string.solrofen_message_format_video_call),
                        message.getCallMessageRaw().getReason())
                : String.format(
                resourceUtils.getString(R.string.solrofen_message_format_video_call),
                timeUtils.getCallingTime(message.getCallMessageRaw().getTalkTime(),
                        false));
    }
}
