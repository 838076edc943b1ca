/*
 * Shows a GIF message on top of the avatar, name and time from the superclass. bind parses the raw
 * message JSON into a GIF body and loads its URL. It wires the media long-press on the cover view
 * and, for the current user's own messages, sets the failed, sending or sent indicators. Animation
 * follows attach state: attaching registers with the event sender and starts playback, and
 * detaching unregisters and stops it. While attached, GifEmojiPlayEvent posts start or stop
 * playback.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.events.GifEmojiPlayEvent;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.model.GifMsgBody;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.TimeUtils;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.ITimeUtils;
import me.torrenor.mobilecg.views.CGImageView;

import org.greenrobot.eventbus.Subscribe;

public class GifViewHolder extends AvatarViewHolder {
    /* ui */
    View viewCover;
    ProgressBar imgLoading;
    TextView txtTime;
    CGImageView gif;
    ImageView imgFail;

    /* handler */
    IFileHandler fileHandler;
    ITimeUtils timeUtils;
    IEventSender eventSender;

    public GifViewHolder(View viewItem) {
        super(viewItem);
        viewCover = viewItem.findViewById(R.id.view_cover);
        imgLoading = (ProgressBar) viewItem.findViewById(R.id.img_loading);
        txtTime = (TextView) viewItem.findViewById(R.id.txt_time);
        gif = (CGImageView) viewItem.findViewById(R.id.gif);
        imgFail = (ImageView) viewItem.findViewById(R.id.img_fail);

        fileHandler = me.torrenor.mobilecg.util.FileHandler.getInstance_(context);
        timeUtils = me.torrenor.mobilecg.util.TimeUtils.getInstance_(context);
        eventSender = EventSender.getInstance_();
    }

    @Override
    public void bind(final DuduMessage data) {
        super.bind(data);
        chatListAdapterUtils.setTimeText(txtTime, data);

        GifMsgBody gifMsgBody = JsonProxy.fromJson(data.getMsgRaw(), GifMsgBody.class);
        if (gifMsgBody != null) {
            gif.load(gifMsgBody.getUrl());
        } else {
            gif.load(null);
        }

        processLongClick(viewCover, data);
        final boolean isMine = data.getSender().equals(config.getUid());

        // Status indicators change only for own messages. For others, imgFail and imgLoading keep
        // their prior state.
        if (isMine) {
            // Own GIFs lose any tap listener. The status 4 branch may add a resend click back.
            gif.setOnClickListener(null);
            // Statuses -1 and 1 go straight to changeTxtMsgUI. Status 4 is shown as 4 and made
            // tappable to resend only when timeUtils.isTheTimeLater(sendTime, 30 000 ms) is true.
            // Otherwise it is shown as -1. Any other status changes nothing.
            switch (data.getMsgStatus()) {
                case -1:
                    chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, -1);
                    break;
                case 4:
                    if (timeUtils.isTheTimeLater(data.getSendTime(), 30 * 1000)) {
                        chatListAdapterUtils.clickToReSend(gif, data);
                        chatListAdapterUtils.clickToReSend(imgFail, data);
                        chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, 4);
                    } else {
                        chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, -1);
                    }
                    break;
                case 1:
                    chatListAdapterUtils.changeTxtMsgUI(imgFail, imgLoading, 1);
                    break;
            }
        }
    }

    /**
     * Uses the media variant of the long-press menu, attached to the cover view.
     */
    protected void processLongClick(View view, DuduMessage data) {
        chatListAdapterUtils.mediaLongClick(view, data, getPopMenuTitle(data));
    }

    /**
     * Null here; GroupChatGifViewHolder overrides it with the group's name.
     */
    protected String getPopMenuTitle(DuduMessage data){
        return null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        eventSender.register(this);
        gif.playGifAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        eventSender.unregister(this);
        gif.stopGifAnimation();
    }

    /**
     * The holder is registered only between attach and detach, so these play and stop posts reach
     * only attached rows.
     */
    @Subscribe
    public void onGifPlayEvent(GifEmojiPlayEvent event) {
        if (event.isPlay()) {
            gif.playGifAnimation();
        } else {
            gif.stopGifAnimation();
        }
    }
}
