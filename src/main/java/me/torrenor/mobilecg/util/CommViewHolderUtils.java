/*
 * Wires chat message views to their behaviour. It renders text with emoji images and rewritten
 * links, shows or hides time labels and send-status icons, and attaches long-click menus whose
 * items copy, forward, delete or resend a message. Each instance resolves its helpers once in
 * init_ from the given context, which is then reused for resources, dialogs and local broadcasts.
 * Menu items map to actions by position, so the string array shown, and whether its forward entry
 * was removed, must stay in step with the switch in the matching click callback. Resending runs on
 * a network thread, marks the message as sending, saves it and broadcasts an update before handing
 * it to the text sender or the file upload queue.
 */
package me.torrenor.mobilecg.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.palmwin.proxy.JsonProxy;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.DuduMessageActions;
import me.torrenor.mobilecg.actions.FileSendManager;
import me.torrenor.mobilecg.actions.MessageSendActions;
import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.IFileSendManager;
import me.torrenor.mobilecg.actions.interfaces.IMessageSendActions;
import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.listener.DialogCallback;
import me.torrenor.mobilecg.listener.DialogListCallback;
import me.torrenor.mobilecg.listener.NormalCallback;
import me.torrenor.mobilecg.model.DuduMessageExtra;
import me.torrenor.mobilecg.model.ImageMsgBody;
import me.torrenor.mobilecg.richedit.RichEditTag;
import me.torrenor.mobilecg.richedit.TagAt;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.interfaces.IDialogHandle;
import me.torrenor.mobilecg.util.interfaces.IFaceUtils;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.util.interfaces.INetwork;
import me.torrenor.mobilecg.util.interfaces.ITimeUtils;
import me.torrenor.mobilecg.views.LongClickLinkMovementMethod;

public class CommViewHolderUtils {

    /**
     * Collaborators assigned in init_; they are not final, and the package-private ones can be
     * read or replaced by other classes in this package.
     */
    ClipboardManager cmanager;
    MainApp app;
    IConfig config;

    IEventSender eventSender;

    ITimeUtils timeUtils;

    INetwork network;

    IFaceUtils faceUtils;
    IFile fileUtils;
    IFileHandler fileHandler;
    IImageUtils imageUtils;
    IDBHandler dbHandler;
    IDialogHandle dialogHandle;

    IDuduMessageActions duduMessageActions;
    IFileSendManager fileSendManager;
    IMessageSendActions messageSendActions;

    private Context context_;

    static final Pattern WEB_URL_PREFIFX = Pattern.compile("(http|https|Http|Https|rtsp|Rtsp):\\/\\/.*");

    /**
     * Matches urls on a fixed set of hosts, with an optional scheme and any number of subdomain
     * labels, followed by a slash; links matching it get the session id appended in transformUrl.
     */
    static final Pattern WEB_URL_TORRENOR = Pattern.compile("((http|https|Http|Https|rtsp|Rtsp):\\/\\/)?([\\w-]+\\.)*(chatgame\\.me|loulian\\.cn|v5\\.cn|zhangying\\.mobi){1}\\/.*");


    private CommViewHolderUtils(Context context) {
        this.context_ = context;
        init_();
    }

    /**
     * Builds a new instance on every call, with nothing cached, so each call runs init_ again.
     */
    public static CommViewHolderUtils getInstance_(Context context) {
        return new CommViewHolderUtils(context);
    }

    /**
     * DuduMessageActions receives this before the later fields are assigned, so at that moment
     * network, fileUtils and the helpers after it are still null.
     */
    private void init_() {
        cmanager = (ClipboardManager) context_.getSystemService(Context.CLIPBOARD_SERVICE);
        app = MainApp.getInstance();
        config = ConfigHandler.getInstance_(context_);
        duduMessageActions = DuduMessageActions.getInstance_(context_, this);
        fileSendManager = FileSendManager.getInstance_(context_);
        messageSendActions = MessageSendActions.getInstance_(context_);
        network = NetworkUtils.getInstance(context_);
        fileUtils = FileUtils.getInstance_(context_);
        fileHandler = FileHandler.getInstance_(context_);
        timeUtils = TimeUtils.getInstance_(context_);
        eventSender = EventSender.getInstance_();
        imageUtils = ImageUtils.getInstance_(context_);
        faceUtils = FaceUtils.getInstance_(context_);
        dialogHandle = DialogHandle.getInstance_();
        dbHandler = DBHandler.getInstance_(context_);
    }

    /**
     * Turns name into a Spannable with face images, optionally linkifies it, then sets it on txt.
     * Email, phone and map links are added first; web urls are added with
     * Constant.PATTERN_WEB_URLS, an empty default scheme and the transform filter below, which
     * decides the final link target.
     */
    public void setTextViewText(final TextView txt, String name, boolean faceUseViewTextSize, boolean autoLink) {
        Spannable face = faceUtils.getFaceTextImage(name, txt, faceUseViewTextSize);
        if (autoLink) {
            Linkify.addLinks(face, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
            // 网址补全协议头，站内链接追加会话id
            Linkify.addLinks(face, Constant.PATTERN_WEB_URLS, "", null, new Linkify.TransformFilter() {
                @Override
                public String transformUrl(Matcher match, String url) {
                    StringBuilder builder = new StringBuilder();
                    if (!WEB_URL_PREFIFX.matcher(url).matches()) {
                        builder.append("http://");
                    }
                    builder.append(url);
                    if (isTorrenor(url)) {
                        int index = url.indexOf('?');
                        String append;
                        if (index > 0) {
                            append = "&";
                        } else {
                            append = "?";
                        }

                        builder.append(append).append("id=").append(config.getSessionId());
                        return builder.toString();
                    }
                    return builder.toString();
                }
            });
        }

        txt.setText(face);
        // Without a movement method the link spans would be drawn but would not react to touches.
        txt.setMovementMethod(LongClickLinkMovementMethod.getInstance());
    }

    private boolean isTorrenor(String url) {
        return WEB_URL_TORRENOR.matcher(url).matches();
    }

    /**
     * 显示时间
     *
     * @param txt
     * @param msg
     */
    public void setTimeText(TextView txt, DuduMessage msg) {
        // Visibility is set on every bind; when the time is hidden the old text is left in place
        // and only hidden.
        txt.setVisibility(msg.isShowTime() ? View.VISIBLE : View.GONE);
        if (msg.isShowTime()) {
            txt.setText(timeUtils.getTimeDescription(msg.getSendTime()));
        }
    }

    /**
     * 长按字符,复制，转发，删除，重发
     *
     * @param view
     * @param text
     * @param data
     * @param title
     */
    public void txtLongClick(final View view, final String text, final DuduMessage data, final String title) {
        // A null view leaves nothing to attach, so the method does nothing.
        if (view != null) {
            CGSDKClient.FunctionConfig functionConfig = CGSDKClientImpl.getInstance().getFunctionConfig();
            final boolean enableForward;
            // A null function config is treated the same as forwarding being switched off.
            if(functionConfig != null && functionConfig.enableMessageForward){
                enableForward = true;
            } else {
                enableForward = false;
            }
            // Status 4 is the value changeTxtMsgUI shows with the fail icon; such messages get the
            // second array.
            final boolean isSucc = data.getMsgStatus() != 4;
            final String[] tempArrays = context_.getResources().getStringArray(isSucc ? R.array.solrofen_txt_long_click : R.array.solrofen_txt_long_click2);
            final String[] arrays;
            // Removing index 1 drops the forward entry; delete and resend then move down one
            // place, which is why the disabled switch below uses 1 and 2 for them instead of 2 and
            // 3.
            if (!enableForward) {
                arrays = copyArrayExcludePosition(1, tempArrays);
            } else {
                arrays = tempArrays;
            }
            // The listener reads enableForward and arrays as they were at bind time, not at the
            // moment of the long press.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialogHandle.showListDialog(context_, title, arrays, new DialogListCallback() {
                        @Override
                        public void onItemClick(int which) {
                            // Text to copy: a TextView's current displayed text is used first;
                            // otherwise, for extra type 1 or messages mentioning the user, at-tags
                            // are swapped for their display form; otherwise the raw text passed in
                            // is used.
                            final String newtext;
                            if(view instanceof TextView){
                                newtext = ((TextView) view).getText().toString();
                            }else if(data.getExtraType() == 1 || data.isAtMyself()){
                                newtext = getAtText(text);
                            }else {
                                newtext = text;
                            }
                            if (enableForward) {
                                switch (which) {
                                    case 0:
                                        cmanager.setPrimaryClip(ClipData.newPlainText("copy", newtext));
                                        app.toast(R.string.solrofen_tips_txt_copy_succ);
                                        break;
                                    case 1:
                                        forwardOneData(data);
                                        break;
                                    case 2:
                                        sendBroadcastToDelete(data.getMsgUUID());
                                        break;
                                    case 3:
                                        reSendOneTalkData(data);
                                        break;
                                }
                            } else {
                                switch (which) {
                                    case 0:
                                        cmanager.setPrimaryClip(ClipData.newPlainText("copy", newtext));
                                        app.toast(R.string.solrofen_tips_txt_copy_succ);
                                        break;
                                    case 1:
                                        sendBroadcastToDelete(data.getMsgUUID());
                                        break;
                                    case 2:
                                        reSendOneTalkData(data);
                                        break;
                                }
                            }
                        }
                    });
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Parses rich-edit tags from text and replaces the serialized form of each TagAt with its
     * display content; String.replace swaps every occurrence, and a null result from parseText
     * returns the text unchanged.
     */
    private String getAtText(String text) {
        RichEditTag[] tags = RichEditTag.parseText(text);
        if(tags != null){
            for (RichEditTag tag:tags){
                if(tag instanceof TagAt){
                    String temp = tag.getDisplayContent();
                    text = text.replace(tag.toString(),temp);
                }
            }
        }

        return text;
    }

    /**
     * 点击发送失败的图标，进行消息重发
     *
     * @param v
     * @param data
     */
    public void clickToReSend(final View v, final DuduMessage data) {
        // Resends only after the user confirms the dialog; cancelling does nothing.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showReSendTipDialog(new DialogCallback() {

                    @Override
                    public void onOkClick() {
                        reSendOneTalkData(data);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
            }
        });
    }

    /**
     * 长按某一图片,转发、删除或者重发
     *
     * @param view
     * @param data
     */
    public void mediaLongClick(final View view, final DuduMessage data, final String title) {
        // In this menu forward sits at index 0, unlike the text menu, so the entry removed when
        // forwarding is off is index 0 here.
        final boolean isSucc = data.getMsgStatus() != 4;
        CGSDKClient.FunctionConfig functionConfig = CGSDKClientImpl.getInstance().getFunctionConfig();
        final boolean enableForward;
        if(functionConfig != null && functionConfig.enableMessageForward){
            enableForward = true;
        } else {
            enableForward = false;
        }

        // As in txtLongClick, status 4 selects the second array.
        final String[] temparrays = context_.getResources().getStringArray(isSucc ? R.array.solrofen_media_long_click : R.array.solrofen_media_long_click2);

        final String[] arrays;

        if (!enableForward) {
            arrays = copyArrayExcludePosition(0, temparrays);
        } else {
            arrays = temparrays;
        }

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialogHandle.showListDialog(context_, title, arrays, new DialogListCallback() {
                    @Override
                    public void onItemClick(int which) {
                        if (enableForward) {
                            switch (which) {
                                case 0:
                                    forwardOneData(data);
                                    break;
                                case 1:
                                    sendBroadcastToDelete(data.getMsgUUID());
                                    break;
                                case 2:
                                    reSendOneTalkData(data);
                                    break;
                            }
                        } else {
                            // With forward removed, delete and resend shift to indexes 0 and 1.
                            switch (which) {
                                case 0:
                                    sendBroadcastToDelete(data.getMsgUUID());
                                    break;
                                case 1:
                                    reSendOneTalkData(data);
                                    break;
                            }
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * 长按语音,消息烧毁后不显示转发
     *
     * @param view
     */
    public void audioVideoLongClick(final View view, View viewSnap, final DuduMessage data, final String title, final boolean isBurned, final boolean isInteractive) {
        // viewSnap and isInteractive are not read by this method; only view gets a listener.
        if (view != null) {

            CGSDKClient.FunctionConfig functionConfig = CGSDKClientImpl.getInstance().getFunctionConfig();
            final boolean enableForward;
            if(functionConfig != null && functionConfig.enableMessageForward){
                enableForward = true;
            } else {
                enableForward = false;
            }

            // Status is read once here; the click callback switches on this captured value, not on
            // the message's status at click time.
            final int status = data.getMsgStatus();
            final String[] arrays;
            Resources res = context_.getResources();
            switch (status) {
                case 1:
                case 3:
                    // Burned messages get the plain view array, whose only handled action in the
                    // callback is delete at index 0.
                    String[] temparrays = res.getStringArray(isBurned ? R.array.solrofen_view_long_click : R.array.solrofen_av_long_click);
                    //语音消息如果是烧毁款或者禁用了转发按钮，则点击屏蔽转发按钮  否则，不屏蔽
                    if (isBurned || enableForward) {
                        arrays = temparrays;
                    } else {
                        arrays = copyArrayExcludePosition(0, temparrays);
                    }
                    break;
                // The array for status 4 is fixed whatever the forward setting; the callback maps
                // index 0 to delete and index 1 to resend.
                case 4:
                    arrays = res.getStringArray(R.array.solrofen_av_long_click_error);
                    break;
                // Status -1 and any value not listed fall back to the view array, whose only
                // handled action is delete at index 0.
                case -1:
                default:
                    arrays = res.getStringArray(R.array.solrofen_view_long_click);
                    break;
            }

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialogHandle.showListDialog(context_, title, arrays, new DialogListCallback() {
                        @Override
                        public void onItemClick(int which) {
                            switch (status) {
                                case 1:
                                case 3:
                                    // The early return keeps burned messages from reaching the
                                    // forward branch below.
                                    if (isBurned) {
                                        if (which == 0) {
                                            sendBroadcastToDelete(data.getMsgUUID());
                                        }
                                        return;
                                    }

                                    if (enableForward) {
                                        if (which == 0) {
                                            forwardOneData(data);
                                        } else if (which == 1) {
                                            sendBroadcastToDelete(data.getMsgUUID());
                                        }
                                    } else {
                                        if (which == 0) {
                                            sendBroadcastToDelete(data.getMsgUUID());
                                        }
                                    }
                                    break;
                                case 4:
                                    if (which == 0) {
                                        sendBroadcastToDelete(data.getMsgUUID());
                                    } else if (which == 1) {
                                        reSendOneTalkData(data);
                                    }
                                    break;
                                default:
                                    if (which == 0) {
                                        sendBroadcastToDelete(data.getMsgUUID());
                                    }
                            }
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * 长按显示删除菜单
     *
     * @param view
     * @param data
     */
    public void viewLongClick(final View view, final DuduMessage data, final NormalCallback callback, final String title) {
        // Shows a menu with delete as its only handled action; the optional callback runs after
        // the delete event has been sent.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialogHandle.showListDialog(context_, title, context_.getResources().getStringArray(R.array.solrofen_view_long_click), new DialogListCallback() {

                    @Override
                    public void onItemClick(int which) {
                        switch (which) {
                            case 0:
                                sendBroadcastToDelete(data.getMsgUUID());
                                if (callback != null)
                                    callback.onCallback();
                                break;
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Same menu without a callback.
     */
    public void viewLongClick(final View view, final DuduMessage data, final String title) {
        viewLongClick(view, data, null, title);
    }

    private void showReSendTipDialog(DialogCallback callback) {
        dialogHandle.showNormalDialog(context_, R.string.solrofen_tip_dialog_title_normal, R.string.solrofen_tip_dialog_content_resend,
                R.string.solrofen_app_yes, R.string.solrofen_app_cancel, true, callback);
    }

    /**
     * Deletion is only announced through the event sender; removing the message is left to whoever
     * listens for that event.
     */
    private void sendBroadcastToDelete(String uuid) {
        eventSender.sendMsgDeleteEvent(uuid);
    }

    /**
     * Works on a clone of the message and resets the clone's extra animation to 0 before passing
     * it to the SDK's forward notification; a null message or a null clone is skipped.
     */
    private void forwardOneData(DuduMessage message) {
        if(message != null) {
            DuduMessage forwardMsg = (DuduMessage)message.clone();
            if(forwardMsg != null){
                DuduMessageExtra extra = forwardMsg.getExtra();
                if(extra != null){
                    extra.setAnimation(0);
                }
                CGSDKClientImpl.getInternalInstance().notifyForwardMsg(forwardMsg);
            }
        }

    }

    /**
     * Resending may touch the network and database, so it is moved to a NETWORK background thread;
     * the caller returns at once.
     */
    public void reSendOneTalkData(final DuduMessage data) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reSendOneTalkData_(data);
            }
        }, BackgroundExecutor.ThreadType.NETWORK);
    }

    void reSendOneTalkData_(final DuduMessage data) {
        // Without a network the message is left untouched, keeping its status and icon.
        if (network.isNetworkAvailable() == false)
            return;

        // The status is set to -1 before sending so the UI shows the loading state while the send
        // or upload runs.
        setSendingStatus(data);

        // Text goes straight to the sender. Pictures and audio go to the upload queue unless their
        // body already points to a network url; video always goes to the upload queue. A message
        // of any other type is only marked as sending.
        if (data.getMsgType().equals("text")) {
            messageSendActions.sendMessage(data);
        } else if (data.getMsgType().equals("picurl") || data.getMsgType().equals("audio_sm")) {
            boolean uploadFile = true;
            if (TextUtils.equals(data.getMsgType(), "picurl")) {
                // If the raw body cannot be parsed into an ImageMsgBody, imageMsgBody is null and
                // the file is uploaded.
                ImageMsgBody imageMsgBody = JsonProxy.fromJson(data.getMsgRaw(), ImageMsgBody.class);
                if (imageMsgBody != null && imageMsgBody.checkIfNetUrl()) {
                    uploadFile = false;
                }
            } else if (data.getMsgRaw().startsWith("http")) {
                uploadFile = false;
            }

            if (uploadFile) {
                fileSendManager.addMessage(data);
            } else {
                messageSendActions.sendMessage(data);
            }
        } else if (data.getMsgType().equals("video_sm")) {
            fileSendManager.addMessage(data);
        }
    }

    /**
     * Sets status -1, stores it in the database, then broadcasts it, so the saved row already
     * carries the new status when the broadcast goes out.
     */
    private void setSendingStatus(final DuduMessage data) {
        data.setMsgStatus(-1);
        dbHandler.updateDuduMessage(data);
        sendBroadcastToUpdate(data);
    }

    /**
     * Maps status to icons: 1 hides both, 4 shows the fail icon, -1 shows the progress bar; any
     * other status leaves the views as they are.
     */
    public void changeTxtMsgUI(ImageView img_fail, ProgressBar img_loading, int status) {
        switch (status) {
            case 1:
                showSuccessUI(img_fail, img_loading);
                break;
            case 4:
                showFailUI(img_fail, img_loading);
                break;
            case -1:
                showLoadingUI(img_fail, img_loading);
                break;
        }
    }

    /**
     * Posts the change to the UI thread, so it can be called from background threads such as the
     * resend path.
     */
    public void showLoadingUI(final ImageView img_fail, final ProgressBar img_loading) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                showLoadingUI_(img_fail, img_loading);
            }
        });
    }

    void showLoadingUI_(ImageView img_fail, ProgressBar img_loading) {

        displayImage(img_fail, false);
        displayImage(img_loading, true);
    }

    /**
     * Like showLoadingUI, but shows only the fail icon.
     */
    public void showFailUI(final ImageView img_fail, final ProgressBar img_loading) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                showFailUI_(img_fail, img_loading);
            }
        });
    }

    void showFailUI_(ImageView img_fail, ProgressBar img_loading) {

        displayImage(img_fail, true);
        displayImage(img_loading, false);
    }

    /**
     * Like showLoadingUI, but hides both views.
     */
    public void showSuccessUI(final ImageView img_fail, final ProgressBar img_loading) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                showSuccessUI_(img_fail, img_loading);
            }
        });
    }

    void showSuccessUI_(ImageView img_fail, ProgressBar img_loading) {

        displayImage(img_fail, false);
        displayImage(img_loading, false);
    }

    /**
     * 控制view的显示与隐藏,隐藏时如果背景是AnimationDrawable,则停止动画
     *
     * @param img
     * @param visible
     */
    private void displayImage(ImageView img, boolean visible) {
        if (img != null) {
            img.setVisibility(visible ? View.VISIBLE : View.GONE);
            Drawable drawable = img.getBackground();
            if (!visible && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }

        }
    }

    /**
     * Overload for the progress bar; Java picks it by the argument's static type, so ProgressBar
     * arguments never reach the ImageView version above.
     */
    private void displayImage(ProgressBar img_loading, boolean visible) {
        if (img_loading != null) {
            img_loading.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sends the message through a LocalBroadcastManager, so only receivers in this app get it;
     * putExtra with an object requires DuduMessage to be Serializable or Parcelable.
     */
    public void sendBroadcastToUpdate(DuduMessage data) {
        Intent intent = new Intent("me.torrenor.open_update_message_in_chat");
        intent.putExtra("message", data);
        LocalBroadcastManager.getInstance(context_).sendBroadcast(intent);
    }

    /**
     * Copies array without the element at position. Example: ["a","b","c"] with position 1 gives
     * ["a","c"]; a position outside the array gives an unchanged copy.
     */
    private String[] copyArrayExcludePosition(int position, String[] array) {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int i = 0; i < array.length; ++i) {
            if (i == position) {
                continue;
            }
            arrayList.add(array[i]);
        }
        String[] two = arrayList.toArray(new String[arrayList.size()]);
        return two;
    }


}
