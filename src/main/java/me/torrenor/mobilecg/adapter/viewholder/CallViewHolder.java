/*
 * Renders a call-record message on top of the avatar, name and time that the superclass binds.
 * bind reads the call body to decide whether the call was missed, which is when talk time is zero,
 * and writes either the duration or the reason. It then picks the bubble background from layout
 * direction, sender and missed state, and colours the label by call type. Last, it attaches the
 * tap handler that forwards to the chat event proxy, the long-press menu, and a row of activity
 * icons built from the message's raw call data.
 */
package me.torrenor.mobilecg.adapter.viewholder;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.interfaces.IChatEvent;
import me.torrenor.mobilecg.constant.Scheme;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.model.ActivityResult;
import me.torrenor.mobilecg.model.CallMessageData;
import me.torrenor.mobilecg.model.CallMessageRaw;
import me.torrenor.mobilecg.util.CallUtils;
import me.torrenor.mobilecg.util.DialogHandle;
import me.torrenor.mobilecg.util.FaceUtils;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.JsonUtils;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.TimeUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.ICallUtils;
import me.torrenor.mobilecg.util.interfaces.IDialogHandle;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.util.interfaces.IJsonUtils;
import me.torrenor.mobilecg.util.interfaces.ITimeUtils;
import me.torrenor.mobilecg.views.ChatActivityRecordView;

public class CallViewHolder extends AvatarViewHolder {
    ViewGroup layoutCall;
    TextView imgTxtCall;
    /**
     * Shadows the superclass field of the same name. Both look up the same R.id.txt_time view, and
     * bind sets the time text through each.
     */
    TextView txt_time;
    TextView txt_call_tips_msg;
    TextView txt_call;
    //more activities
    RelativeLayout layoutActivities;

    IJsonUtils jsonUtils;
    ITimeUtils timeUtils;
    IEventSender eventSender;
    IImageUtils imageUtils;
    IFaceUtils faceUtils;
    ICallUtils callUtils;
    IDialogHandle dialogHandle;
    IDBHandler dbHandler;
    IChatEvent chatEvent;

    public CallViewHolder(View viewItem) {
        super(viewItem);
        layoutCall = (ViewGroup) viewItem.findViewById(R.id.linear_call);
        imgTxtCall = (TextView) viewItem.findViewById(R.id.img_txt_call);
        txt_time = (TextView) viewItem.findViewById(R.id.txt_time);
        txt_call_tips_msg = (TextView) viewItem.findViewById(R.id.txt_call_tips_msg);
        txt_call = (TextView) viewItem.findViewById(R.id.txt_call);
        //more activities
        layoutActivities = (RelativeLayout) viewItem.findViewById(R.id.layout_activities);

        jsonUtils = me.torrenor.mobilecg.util.JsonUtils.getInstance_();
        timeUtils = me.torrenor.mobilecg.util.TimeUtils.getInstance_(context);
        eventSender = me.torrenor.mobilecg.handler.EventSender.getInstance_();
        imageUtils = me.torrenor.mobilecg.util.ImageUtils.getInstance_(context);
        faceUtils = me.torrenor.mobilecg.util.FaceUtils.getInstance_(context);
        callUtils = me.torrenor.mobilecg.util.CallUtils.getInstance_(context);
        dialogHandle = me.torrenor.mobilecg.util.DialogHandle.getInstance_();
        dbHandler = me.torrenor.mobilecg.handler.DBHandler.getInstance_(context);
        // Tapping the call bubble leaves this holder through this proxy. ReflectInterfaceProxy
        // builds it for IChatEvent from the row's context.
        chatEvent = (IChatEvent) ReflectInterfaceProxy.newInstance(IChatEvent.class, viewItem.getContext());
    }

    @Override
    public void bind(final DuduMessage data) {
        super.bind(data);
        chatListAdapterUtils.setTimeText(txt_time, data);

        String msgType = data.getMsgType();
        String msgRaw = data.getMsgRaw();
        // Expects a non-null sender, since it is dereferenced here to compare with the current
        // uid.
        final boolean isMine = data.getSender().equals(config.getUid());
        boolean isMissed = false;

        // setCallText both fills txt_call and reports whether talk time was zero. That result
        // drives the background and colour choices below.
        CallMessageData msgBody = data.getMessageObject(CallMessageData.class);
        if (setCallText(this, msgBody, isMine))
            isMissed = true;

        // Hidden on every bind. showActivities shows it again when no share icon gets added.
        txt_call_tips_msg.setVisibility(View.GONE);

        // layout call bg
        layoutCall.setBackgroundResource(getLayoutBackground(isMissed, isMine));
        int color;

        // Video calls are recoloured by missed state. Audio calls are reset to the connected style.
        switch (msgType) {
            // For video calls the user made, the connected colour and background are always used.
            // Received video calls switch to the missed colour and background only when talk time
            // was zero. Message types not listed keep whatever colours the reused view already
            // had.
            case "video_call":
            case "video_call_out":
                if (isMine) {
                    color = context.getResources().getColor(R.color.solrofen_txt_chat_call_yes);
                    txt_call.setTextColor(color);
                    imgTxtCall.setBackgroundResource(R.drawable.solrofen_shape_bg_call);
                } else {
                    color = context.getResources().getColor(isMissed ? R.color.solrofen_txt_chat_call_no : R.color.solrofen_txt_chat_call_yes);
                    txt_call.setTextColor(color);
                    imgTxtCall.setBackgroundResource(isMissed ? R.drawable.solrofen_shape_bg_misscall : R.drawable.solrofen_shape_bg_call);
                }
                break;
            case "audio_call":
            case "audio_call_out":
                txt_call.setTextColor(context.getResources().getColor(R.color.solrofen_txt_chat_call_yes));
                // Resource 0 clears any background on the call icon.
                imgTxtCall.setBackgroundResource(0);
                break;
            default:
                break;
        }

        // A tap on the bubble also asks the event sender to show the text send button.
        layoutCall.setOnClickListener(view -> {
            chatEvent.callClick(data);
            eventSender.sendShowTextSendButtonEvent(true);
        });

        processLongClick(layoutCall, data);

        // show more activities
        showActivities(data);
    }

    /**
     * In left-to-right layouts, own calls use the right-hand bubble and others use the left-hand
     * one. The missed variant applies only to others. RTL mirrors this, and if the direction check
     * throws, the left-to-right choice is used. Example: not mine, missed and RTL gives the
     * misscall_right selector.
     */
    private int getLayoutBackground(boolean isMissed, boolean isMine) {
        int res;

        try {
            if (Utils.getLayoutDirectionisRTL(layoutCall)) {
                res = isMine ? R.drawable.solrofen_selector_bg_chat_call_left :
                        (isMissed ? R.drawable.solrofen_selector_bg_chat_misscall_right
                                : R.drawable.solrofen_selector_bg_chat_call_right);
            } else {
                res = isMine ? R.drawable.solrofen_selector_bg_chat_call_right :
                        (isMissed ? R.drawable.solrofen_selector_bg_chat_misscall_left
                                : R.drawable.solrofen_selector_bg_chat_call_left);
            }
        } catch (Exception e) {
            res = isMine ? R.drawable.solrofen_selector_bg_chat_call_right :
                    (isMissed ? R.drawable.solrofen_selector_bg_chat_misscall_left
                            : R.drawable.solrofen_selector_bg_chat_call_left);
        }

        return res;
    }

    /**
     * Counts activity results from the raw call data, with a null list counted as zero, and sizes
     * the container to fit them. The width is (icon size + margin) × count + margin. Example: with
     * a 40 px icon and a 20 px margin, three results give (40+20)*3+20 = 200 px. The raw call data
     * itself must be non-null.
     */
    private void showActivities(DuduMessage message) {
        final int activitySize;

        CallMessageRaw callMessageRaw = message.getCallMessageRaw();
        if (callMessageRaw.getActivityResults() == null)
            activitySize = 0;
        else
            activitySize = callMessageRaw.getActivityResults().size();

        boolean isMine = config.getUid().equals(message.getSender());

        final int callImageActivitySize = context.getResources().getDimensionPixelSize(R.dimen.solrofen_dimen_17);
        final int callImageActivityLeftMarginRL = context.getResources().getDimensionPixelOffset(R.dimen.solrofen_dimen_10);
        // Both margins resolve the same dimension resource, so left and right padding match.
        final int callImageActivityLeftMarginLR = context.getResources().getDimensionPixelOffset(R.dimen.solrofen_dimen_10);

        // Running x offset for the next icon. It starts one margin in and moves forward by icon
        // size plus margin for each icon added.
        int left = callImageActivityLeftMarginRL;
        final int callImageActivityLeftMargin = callImageActivityLeftMarginRL;

        boolean shownCall = false;

        // The old icons from the view's previous use are removed before any new ones are added.
        if (activitySize == 0) {
            layoutActivities.setVisibility(View.GONE);
            layoutActivities.removeAllViews();
        } else if (callMessageRaw.getActivityResults() != null) {
            layoutActivities.setVisibility(View.VISIBLE);
            layoutActivities.removeAllViews();

            ViewGroup.LayoutParams params = layoutActivities.getLayoutParams();
            params.width = (callImageActivitySize + callImageActivityLeftMargin) * activitySize + callImageActivityLeftMarginLR;
            layoutActivities.requestLayout();

            for (ActivityResult activityResult : callMessageRaw.getActivityResults()) {
                // Only results whose id is the string -1 add an icon, the image-share drawable
                // loaded through a resource-scheme URI. The width set above still counts every
                // result, icon or not.
                if (!TextUtils.isEmpty(activityResult.getId()) && "-1".equals(activityResult.getId())) {
                    shownCall = true;
                    addNewActivity(Scheme.RES.toString() + "/" + R.drawable.solrofen_ic_image_share, left, callImageActivitySize, isMine);
                    left += callImageActivitySize + callImageActivityLeftMargin;
                }
            }
        }

        // The connected tip appears whenever no share icon was added, including when there are no
        // results at all.
        if (!shownCall) {
            txt_call_tips_msg.setVisibility(View.VISIBLE);
            txt_call_tips_msg.setText(R.string.solrofen_call_tip_connected);
        }
    }

    /**
     * The view is added to the layout before its URL is loaded.
     */
    private void addNewActivity(String value, int left, int size, boolean isMine) {
        ChatActivityRecordView callView = ChatActivityRecordView.build(layoutActivities.getContext());
        addNewActivityView(callView, left, size, isMine);
        callView.loadUrl(value);
    }

    /**
     * Sets leftMargin and, on API 17 and above, the start margin, which RelativeLayout uses to
     * place the view in both directions. Every icon sits at the top of one row, offset only
     * horizontally.
     */
    @TargetApi(17)
    private void addNewActivityView(View view, final int left, int size, boolean isMine) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.leftMargin = left;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginStart(left);
        }
        layoutParams.topMargin = 0;

        layoutActivities.addView(view, layoutParams);
    }

    /**
     * Delegates the long-press menu to the shared row utilities, titled by getPopMenuTitle.
     */
    protected void processLongClick(View view, DuduMessage data) {
        chatListAdapterUtils.viewLongClick(view, data, getPopMenuTitle(data));
    }

    /**
     * Null here, so the menu has no title unless a subclass overrides this.
     */
    protected String getPopMenuTitle(DuduMessage data){
        return null;
    }

    /**
     * A call counts as missed only when talk time is exactly zero. Then the label shows the reason
     * string; otherwise it shows the duration formatted by timeUtils. Example: talk time 0 shows
     * the reason and returns true. callMsg must be non-null.
     */
    private boolean setCallText(CallViewHolder holder, CallMessageData callMsg, boolean isMine) {
        long talkTime = callMsg.getTalkTime();
        String reason = callMsg.getReason();
        boolean isMissed = talkTime == 0;

        holder.txt_call.setText(isMissed ? reason : timeUtils.getCallingTime(talkTime, false));
        return isMissed;
    }

}
