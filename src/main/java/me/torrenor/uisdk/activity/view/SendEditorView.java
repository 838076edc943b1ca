/*
 * Builds chat messages from the editor's input: text, picked images, GIF stickers, recorded voice
 * and recorded video. Apart from images, each send path first checks canSend, then reads the group
 * flag and the current extra message setting from the chat view and passes them on to the
 * inherited send helper or to duduMessageAction. The layout is inflated only once, after which
 * onViewChanged fills the widget fields, wires the click listeners and calls afterViews. The
 * function menu merges the base class's items with those of the SDK's FunctionMenuHandler, and
 * menu clicks the base class does not take go on to that handler.
 */
package me.torrenor.uisdk.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.bean.FunctionMenuData;
import me.torrenor.mobilecg.constant.ChatType;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.richedit.RichEditTag;
import me.torrenor.mobilecg.richedit.TagAt;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.EmoticonHandler;
import me.torrenor.mobilecg.sdk.FunctionMenuHandler;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.views.IconFontTextView;
import me.torrenor.mobilecg.views.MonitoringEditText;
import me.torrenor.uisdk.R;

/**
 * The send editor of the chat screens (R.layout.solrofen_view_send_editor): text with emoji and
 * at-tags, pictures, animated stickers, voice and short videos. Messages go to the conversation of
 * the chat view set with setChatView, and every message built here is handed to the chat view's
 * MessageAddListener at once, so it is listed while it is still being sent.
 */
public class SendEditorView extends BaseSendEditorView {

    /**
     * Extra type of a text message holding at-tags; plain text uses 0.
     */
    static final int CHAT_TYPE_NORMAL = 0;
    /**
     * Chosen by sendTextMessage when RichEditTag.parseText finds at least one TagAt in the text.
     */
    static final int CHAT_TYPE_AT = 1;

    /**
     * Set on the first onFinishInflate call, so any later call skips inflation and widget binding.
     */
    private boolean alreadyInflated_ = false;

    public SendEditorView(Context context) {
        super(context);
    }

    public SendEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Use build when creating the editor in code; a plain constructor does not inflate the layout.
     * The context must be an Activity (afterViews needs one).
     */
    public static SendEditorView build(Context context) {
        SendEditorView instance = new SendEditorView(context);
        // Calling onFinishInflate by hand runs the same inflate-and-bind path that inflation from
        // XML triggers.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflated once, whether built in code or from XML.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this view as root adds the layout's views as its children, which is
            // why the lookups in onViewChanged can find them.
            inflate(getContext(), R.layout.solrofen_view_send_editor, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Looks up each widget by id into the base class fields, then sets click listeners only on the
     * widgets that were found, so a layout without one of these buttons leaves that button without
     * a handler. afterViews runs last, once every field is assigned.
     */
    public void onViewChanged(View hasViews) {
        baseEditRegion = hasViews.findViewById(R.id.id_edit_region);
        baseEditChat = (MonitoringEditText) hasViews.findViewById(R.id.edit_chat_input);
        baseBtnSend = (TextView) hasViews.findViewById(R.id.btn_chat_send);
        audioRecordBtn = (TextView) hasViews.findViewById(R.id.btn_chat_audio_record);
        audioOrInputBtn = (IconFontTextView) hasViews.findViewById(R.id.btn_chat_audio_or_input);
        baseBtnEmoji = (TextView) hasViews.findViewById(R.id.btn_chat_emoji);
        baseBtnFunctionMenu = hasViews.findViewById(R.id.btn_chat_function_menu);
        baseFunctionRegion = hasViews.findViewById(R.id.chat_function_region);
        funcPptView = hasViews.findViewById(R.id.chat_func_ppt);
        startPptBtn = (TextView) hasViews.findViewById(R.id.btn_chat_start_ppt);
        funcInputSwitchView = hasViews.findViewById(R.id.btn_chat_func_input_switch);
        View btnImage = hasViews.findViewById(R.id.btn_chat_func_image);

        if (baseBtnSend != null) {
            baseBtnSend.setOnClickListener(v -> btnSendMsgClick());
        }
        if (baseBtnEmoji != null) {
            baseBtnEmoji.setOnClickListener(v -> btnEmojiClick());
        }
        if (baseBtnFunctionMenu != null) {
            baseBtnFunctionMenu.setOnClickListener(v -> btnFunctionMenuEntryClick());
        }
        if (btnImage != null) {
            btnImage.setOnClickListener(v -> btnImageClick());
        }
        if (startPptBtn != null) {
            startPptBtn.setOnClickListener(v -> btnStartPpt());
        }
        if (funcInputSwitchView != null) {
            funcInputSwitchView.setOnClickListener(v -> btnMoreItemInputClick());
        }
        afterViews();
    }

    /**
     * Null when no chat view is set.
     */
    private String getConversationId() {
        return chatView != null ? chatView.getConversationId() : null;
    }

    /**
     * Every send path except images returns quietly when this is false, so a message attempted
     * before setChatView is dropped rather than queued.
     */
    private boolean canSend() {
        return chatView != null && !TextUtils.isEmpty(chatView.getConversationId());
    }

    /**
     * Text from the input box. Blank text is not sent; text holding at-tags (<at ... />) is sent
     * with the at extra type so the mentioned users are told.
     */
    @Override
    protected void sendTextMessage(String str) {
        // The trim check catches whitespace-only input such as three spaces, which is not empty
        // before it is trimmed.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim()) || !canSend()) {
            return;
        }
        ConversationType conversationType = chatView.isGroup() ? ConversationType.GROUP : ConversationType.USER;
        int chatType = hasAtTag(str) ? CHAT_TYPE_AT : CHAT_TYPE_NORMAL;
        sendTextMessage(str, getConversationId(), chatView.getCurrentExtraMessageSetting(), conversationType, chatType);
    }

    /**
     * Goes through the tags that RichEditTag.parseText finds and stops at the first TagAt; other
     * kinds of tag are skipped, and text with no tags gives false.
     */
    private static boolean hasAtTag(String text) {
        for (RichEditTag tag : RichEditTag.parseText(text)) {
            if (tag instanceof TagAt) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picked images go to the chat view, which compresses and sends them.
     */
    @Override
    protected void sendImage(String[] filePaths) {
        // Only a chat view is required here, not a conversation id, and with no chat view the
        // picked files are ignored.
        if (chatView != null) {
            chatView.uploadImage(filePaths);
        }
    }

    @Override
    public void onDynamicEmojiSelected(EmoticonHandler.GifEmotionData item) {
        // A null sticker or a missing conversation ends the call before anything is sent.
        if (item == null || !canSend()) {
            return;
        }
        duduMessageAction.sendGifMessage(item, getConversationId(), chatView.isGroup(), chatView.getCurrentExtraMessageSetting());
    }

    @Override
    public void onAudioRecorded(int dur, String localPath) {
        // The base class handling runs first and always runs, even when the checks below stop the
        // send.
        super.onAudioRecorded(dur, localPath);
        if (TextUtils.isEmpty(localPath) || !canSend()) {
            return;
        }
        // The arguments follow DuduMessageActions.sendAudioMessage: path, conversation, group flag,
        // setting, duration in seconds.
        duduMessageAction.sendAudioMessage(localPath, getConversationId(), chatView.isGroup(), chatView.getCurrentExtraMessageSetting(), dur);
    }

    @Override
    public void onVideoRecorded(String filePath, String thumbFilePath, int dur, boolean isReadDestroyVideo, int selectedBusinessType, boolean isBackCamera) {
        // Unlike onAudioRecorded, this override does not call super, so a skipped video does
        // nothing further here.
        if (TextUtils.isEmpty(filePath) || !canSend()) {
            return;
        }
        // DuduMessageActions.sendJumpVideoMessage: video, thumbnail, duration, conversation, group
        // flag, setting, read-once flag, video type and whether the front camera was used.
        duduMessageAction.sendJumpVideoMessage(filePath, thumbFilePath, dur, getConversationId(), chatView.isGroup(),
                chatView.getCurrentExtraMessageSetting(), isReadDestroyVideo, selectedBusinessType, !isBackCamera);
    }

    /**
     * Voice, sticker and video messages come back here from DuduMessageActions once stored
     * (on a background thread); they are listed at once.
     */
    @Override
    public void sendMessageResponse(final DuduMessage message) {
        // The null checks sit inside the task, so they see messageAddListener as it is when the
        // task runs, not as it was when the message arrived.
        UiThreadExecutor.runTask(() -> {
            if (messageAddListener != null && message != null) {
                messageAddListener.onAddOneMessage(message);
            }
        });
    }

    /**
     * The built-in items (unless the app's FunctionMenuHandler declines them) followed by the app's own for this
     * kind of chat.
     */
    @Override
    protected List<FunctionMenuData> createFunctionMenuDatas() {
        // Looked up on every call, so a handler registered later is used the next time the menu is
        // built.
        FunctionMenuHandler handler = CGSDKClientImpl.getInternalInstance().getFunctionMenuHandler();
        if (handler == null) {
            // With no handler, the menu is simply the base class's default items.
            return super.createFunctionMenuDatas();
        }
        boolean group = chatView != null && chatView.isGroup();
        List<FunctionMenuData> menuDatas = new ArrayList<>();
        // When the handler wants the built-in items they are added first, so the app's items
        // always follow them; if it declines, only the app's items remain.
        if (group ? handler.needDefaultGroupChatFunctionMenuItem() : handler.needDefaultSingleChatFunctionMenuItem()) {
            menuDatas.addAll(super.createFunctionMenuDatas());
        }
        List<FunctionMenuData> own = group ? handler.getGroupChatFunctionMenu(getContext()) : handler.getSingleChatFunctionMenu(getContext());
        // A null list from the handler adds nothing, so the result can be empty.
        if (own != null) {
            menuDatas.addAll(own);
        }
        return menuDatas;
    }

    /**
     * An item the editor does not handle itself is the app's: its handler is told which chat it was clicked in.
     */
    @Override
    public boolean onItemClick(FunctionMenuData data) {
        if (super.onItemClick(data)) {
            return true;
        }
        FunctionMenuHandler handler = CGSDKClientImpl.getInternalInstance().getFunctionMenuHandler();
        // Returning false reports the click as not handled when either the handler or the chat
        // view is missing.
        if (handler == null || chatView == null) {
            return false;
        }
        // Non-group chats are reported as ChatType.FRIEND, using the same isGroup test that picks
        // the conversation type when sending text; the conversation id is not checked here and may
        // be empty.
        handler.onMenuItemClick(getContext(), getConversationId(), chatView.isGroup() ? ChatType.GROUP : ChatType.FRIEND, data);
        return true;
    }
}
