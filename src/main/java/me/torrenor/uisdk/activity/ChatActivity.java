/*
 * Shows one chat view at a time in chat_view_container, picking a group or single chat view from
 * the chat type. handleIntent reads the extras on creation and on each new intent, and enterChat
 * keeps chatType and chatId so that a repeat of the open chat is skipped. Back presses, activity
 * results and call taps go to the current view; exitChat and onDestroy remove it through
 * removeCurrentChatView, which calls onExit first.
 */
package me.torrenor.uisdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import me.torrenor.mobilecg.activity.PreviewActivity;
import me.torrenor.mobilecg.activity.view.interfaces.IChatEvent;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.activity.view.BaseChatView;
import me.torrenor.uisdk.activity.view.GroupChatView;
import me.torrenor.uisdk.activity.view.SingleChatView;

/**
 * Hosts one chat at a time. Started with the extras "from" (the contact or group id),
 * "chat_type" ("single_chat" or "group_chat"; absent means single chat) and, for groups,
 * "from_entity" (the DuduGroup). A new intent for another chat replaces the open one.
 */
public class ChatActivity extends PreviewActivity implements IChatEvent {

    private static final String TAG = "ChatActivity";

    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_CHAT_TYPE = "chat_type";
    public static final String EXTRA_FROM_ENTITY = "from_entity";
    public static final String CHAT_TYPE_SINGLE = "single_chat";
    public static final String CHAT_TYPE_GROUP = "group_chat";

    ViewGroup chatViewContainer;
    /**
     * Null when no chat is open; set only by enterChat and cleared only by removeCurrentChatView.
     */
    BaseChatView chatView;
    private String chatType;
    private String chatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrofen_activity_chat);
        chatViewContainer = (ViewGroup) findViewById(R.id.chat_view_container);
        // Without a chat id there is nothing to show, so the screen closes at once.
        if (!handleIntent(getIntent())) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then return this intent instead of the one that started the
        // screen.
        setIntent(intent);
        // The result is ignored: an intent without a chat id leaves the open chat in place.
        handleIntent(intent);
    }

    /**
     * Opens the chat the intent names; false when it names none.
     */
    private boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String from = intent.getStringExtra(EXTRA_FROM);
        if (TextUtils.isEmpty(from)) {
            Log.w(TAG, "no chat id given");
            return false;
        }
        String type = intent.getStringExtra(EXTRA_CHAT_TYPE);
        if (TextUtils.isEmpty(type)) {
            // So an intent that carries only "from" opens a single chat.
            type = CHAT_TYPE_SINGLE;
        }
        enterChat(type, from, intent.getSerializableExtra(EXTRA_FROM_ENTITY));
        return true;
    }

    public BaseChatView getChatView() {
        return chatView;
    }

    public String getChatType() {
        return chatType;
    }

    public String getChatId() {
        return chatId;
    }

    //=================================================================================
    // IChatEvent
    //=================================================================================

    @Override
    public void enterChat(String chatType, String chatName) {
        enterChat(chatType, chatName, null);
    }

    /**
     * Shows the chat with chatName (a contact or group id); the chat open before is left.
     */
    @Override
    public void enterChat(String chatType, String chatName, Object extra) {
        if (TextUtils.isEmpty(chatName)) {
            return;
        }
        // Re-entering the shown chat, e.g. the same id with the same type, does nothing unless
        // that view has exited, in which case a fresh view is built.
        if (chatView != null && !chatView.isExited() && TextUtils.equals(chatName, chatId)
                && TextUtils.equals(chatType, this.chatType)) {
            return;
        }
        // The old view is exited and detached first, so the container never holds two chat views.
        removeCurrentChatView();
        this.chatType = chatType;
        this.chatId = chatName;
        // Any other type, including null or an unknown string, opens a single chat, and extra is
        // then ignored.
        if (CHAT_TYPE_GROUP.equals(chatType)) {
            // The group (extra "from_entity") is used when it is this group; otherwise the view
            // looks it up by the id.
            GroupChatView groupChatView = GroupChatView.build(this);
            chatViewContainer.addView(groupChatView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            chatView = groupChatView;
            groupChatView.enterChat(chatName, extra instanceof DuduGroup ? (DuduGroup) extra : null);
            return;
        }
        SingleChatView singleChatView = SingleChatView.build(this);
        chatViewContainer.addView(singleChatView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chatView = singleChatView;
        singleChatView.enterChat(chatName);
    }

    /**
     * Leaves the chat and closes the screen. This screen shows one chat at a time, so both
     * clearAllChat and showMessage end in the screen closing.
     */
    @Override
    public void exitChat(View currentView, boolean clearAllChat, boolean showMessage) {
        // A call from a view that is no longer current is ignored so it cannot close a newer chat;
        // a null currentView always closes.
        if (currentView != null && chatView != null && currentView != chatView) {
            return;
        }
        removeCurrentChatView();
        // Avoids a second finish when the screen is already closing.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * A tapped call message: the contact of a single chat is called back.
     */
    @Override
    public void callClick(DuduMessage message) {
        // Group call messages are ignored; for a single chat the conversation id goes to
        // startVideoCall.
        if (message == null || chatView == null || message.getConversationType() == ConversationType.GROUP) {
            return;
        }
        chatView.startVideoCall(message.getConversationId());
    }

    private void removeCurrentChatView() {
        if (chatView != null) {
            chatView.onExit();
            chatViewContainer.removeView(chatView);
            chatView = null;
        }
    }

    //=================================================================================
    // Activity
    //=================================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Also the members picked in the group chat's @-chooser (ReqCode.CHOOSE_AT_CONTACTS,
        // "selected_contacts"), which the chat view hands to its editor.
        if (chatView != null) {
            chatView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * An open panel of the editor (emoji, recorder, function menu) closes first; otherwise the
     * chat is left.
     */
    @Override
    public void onBackPressed() {
        if (chatView != null && chatView.onBackPressed()) {
            return;
        }
        // Passing chatView makes exitChat's view check pass; with no chat open it is null and the
        // screen still closes.
        exitChat(chatView, false, false);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the view is exited while the activity has not yet been
        // torn down.
        removeCurrentChatView();
        super.onDestroy();
    }
}
