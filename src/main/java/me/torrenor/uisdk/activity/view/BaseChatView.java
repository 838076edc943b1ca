/*
 * Shows one conversation as a paged message list with a send editor, and keeps it in step with the
 * database, the event bus and local broadcasts. enterChat records the id, registers the bus, the
 * receivers and the layout listener, then starts the first page read on an IO thread.
 * readMessagePageFromDb fills in sender names and avatars and hands the page to
 * showLoadedMessagePage on the UI thread, which merges it with rows already listed. Paging state
 * (oldestMsgPid, hasMoreData, isLoadingData) and the entered, exited and isActivityDestroy flags
 * are shared by every async step. The required order is onViewChanged, then afterViews, then
 * enterChat, and finally onExit, which undoes the registrations.
 */
package me.torrenor.uisdk.activity.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.DuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.activity.view.BaseRelativeLayout;
import me.torrenor.mobilecg.activity.view.interfaces.IChatEvent;
import me.torrenor.mobilecg.activity.view.interfaces.KeyboardStateListener;
import me.torrenor.mobilecg.adapter.BaseChatListAdapter;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.constant.ReqCode;
import me.torrenor.mobilecg.database.entity.BaseContact;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.events.DeleteChatMsgEvent;
import me.torrenor.mobilecg.events.MessageUpdateEvent;
import me.torrenor.mobilecg.events.MsgStatusChangeEvent;
import me.torrenor.mobilecg.events.NewMessageEvent;
import me.torrenor.mobilecg.events.NotifyChatViewShowVideoRecorderOnEnterEvent;
import me.torrenor.mobilecg.events.SaveUnsendMsgEvent;
import me.torrenor.mobilecg.events.ShowUnsentMsgEvent;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.listener.ChatListEventListener;
import me.torrenor.mobilecg.listener.OnAudioPlayCallback;
import me.torrenor.mobilecg.listener.SceneStatusListener;
import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.UILogicHandler;
import me.torrenor.mobilecg.util.AudioMessagePlayUtils;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.UnsentMessageCacheManager;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IAudioMessagePlayUtils;
import me.torrenor.mobilecg.util.interfaces.IUnsentMessageCacheManager;
import me.torrenor.mobilecg.viewinterfaces.IMessageView;
import me.torrenor.mobilecg.views.crop.Crop;
import me.torrenor.mobilecg.views.refresh.PullToRefreshBase;
import me.torrenor.uisdk.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Common part of the chat screens: the message list (newest at the bottom, older pages loaded by
 * pulling down), the empty tip and the send editor (R.id.chat_send_editor). It reads messages from
 * the database, shows new ones announced through the event bus, keeps the draft, and tells the SDK
 * when the chat is entered and left. Subclasses inflate the layout, bind their title bar and
 * supply the list adapter and the chat entity.
 * <p>
 * Life cycle: build the view, add it to the activity, call enterChat(conversationId); call
 * onExit() before the view is dropped.
 */
public abstract class BaseChatView extends BaseRelativeLayout implements ChatListEventListener, IMessageView,
        BaseSendEditorView.MessageAddListener, KeyboardStateListener, BaseSendEditorView.EmojiPanelListener,
        BaseSendEditorView.FunctionMenuViewListener, SceneStatusListener {

    /**
     * Messages read from the database per page.
     */
    protected static final int PAGE_COUNT = 20;

    /**
     * Local broadcast actions handled by chatBroadcastReceiver; they are only heard between
     * enterChat and onExit, while the receiver is registered.
     */
    static final String ACTION_SHOW_EMPTY_TIP = "me.torrenor.open_show_empty_tip_in_chat";
    static final String ACTION_FINISH_CHAT = "me.torrenor.open_finish_chat_activity";
    static final String ACTION_FILE_UPLOAD = "me.torrenor.open_file_upload";

    // Touch state of the list, read and written by the tap detector ChatListTapListener.
    float perTouchX;
    float perTouchY;
    long touchDownTime;
    long preClickTime;
    /**
     * Set once the chat has been left, so delayed work does nothing afterwards.
     */
    boolean isActivityDestroy = false;

    /**
     * Used only to show the toast when a scene could not be created.
     */
    protected MainApp app;
    /**
     * The collaborators below are resolved once in init_ from their shared instances and never
     * replaced.
     */
    protected IConfig config;
    protected IDBHandler dbHandler;
    protected IEventSender eventSender;
    protected ISystemStatus systemStatus;
    protected IDuduMessageActions duduMessageActions;
    protected IAudioMessagePlayUtils audioMessagePlayUtils;
    protected IVoipAndroidManager voipAndroidManager;
    protected IUnsentMessageCacheManager unsentMessageCacheManager;
    /**
     * The hosting activity, reached through a proxy so a host without IChatEvent is harmless.
     */
    protected IChatEvent chatEvent;

    protected PullToRefreshBase pullToRefreshView;
    protected RecyclerView chatList;
    protected LinearLayoutManager chatListLayoutManager;
    protected View emptyTipView;
    protected BaseSendEditorView sendEditorView;
    protected BaseChatListAdapter chatListAdapter;

    /**
     * Null until enterChat sets it; it never changes after that, and it filters every incoming
     * message, broadcast and status change.
     */
    protected String conversationId;
    /**
     * entered lets enterChat run once, and exited lets onExit run once; onResume clears unread
     * counts only while entered is true and exited is false.
     */
    private boolean entered = false;
    private boolean exited = false;
    /**
     * Set by loadData and cleared in showLoadedMessagePage, so a pull-down during a pending read
     * does not start a second one.
     */
    private boolean isLoadingData = false;
    /**
     * True while the last page read was full; it also switches pull-to-refresh on or off.
     */
    private boolean hasMoreData = true;
    /**
     * Database pid of the oldest message shown; the next page is read below it.
     */
    private long oldestMsgPid = Integer.MAX_VALUE;
    /**
     * Kept so onExit can remove the same listener instance that initKeyboardEvent added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Keeps registration and unregistration of the receiver paired, whatever the order of enter
     * and exit calls.
     */
    private boolean receiversRegistered = false;
    /**
     * Milliseconds that processOneClick waits after closing a panel before it will close anything
     * again.
     */
    private static final long PANEL_CLOSE_INTERVAL = 300;
    private long lastPanelCloseTime = 0;

    /**
     * Every constructor ends in init_, so the collaborators are set whichever constructor creates
     * the view.
     */
    public BaseChatView(Context context) {
        super(context);
        init_();
    }

    public BaseChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BaseChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * duduMessageActions is handed this view; its send, batch-send and extra responses arrive in
     * the IMessageView methods further down.
     */
    private void init_() {
        Context context = getContext();
        app = MainApp.getInstance();
        config = ConfigHandler.getInstance_(context);
        dbHandler = DBHandler.getInstance_(context);
        eventSender = EventSender.getInstance_();
        systemStatus = SystemStatus.getInstance_();
        duduMessageActions = DuduMessageActions.getInstance_(context, this);
        audioMessagePlayUtils = AudioMessagePlayUtils.getInstance_(context);
        voipAndroidManager = VoipAndroidManager.getInstance_(context);
        unsentMessageCacheManager = UnsentMessageCacheManager.getInstance_(context);
        chatEvent = (IChatEvent) ReflectInterfaceProxy.newInstance(IChatEvent.class, context);
    }

    //=================================================================================
    // What the subclasses supply
    //=================================================================================

    /**
     * True for a group chat, false for a chat with one contact.
     */
    public abstract boolean isGroup();

    /**
     * The adapter for this kind of chat; it is created once, when the views are bound.
     */
    protected abstract BaseChatListAdapter createChatListAdapter();

    /**
     * The contact or group being chatted with, or null while it is not known yet.
     */
    protected abstract BaseContact getChatEntity();

    /**
     * Called at the end of enterChat, once the list, draft and SDK have been set up.
     */
    protected void onEnterChat(String conversationId) {
    }

    //=================================================================================
    // Views
    //=================================================================================

    /**
     * Binds the shared views of the chat layout: the pull-to-refresh list, the empty tip and the
     * send editor. Subclasses call this first from their own onViewChanged and then afterViews().
     */
    protected void onViewChanged(View hasViews) {
        // Any of these may be null when the layout lacks the id, which is why later code checks
        // each field before use.
        pullToRefreshView = (PullToRefreshBase) hasViews.findViewById(R.id.chat_pull_refresh_view);
        chatList = (RecyclerView) hasViews.findViewById(R.id.chat_list);
        emptyTipView = hasViews.findViewById(R.id.chat_empty_tip);
        sendEditorView = (BaseSendEditorView) hasViews.findViewById(R.id.chat_send_editor);
    }

    /**
     * Must run after onViewChanged, because initChatList and the editor wiring read the fields
     * bound there. The editor gets this view as every kind of listener, so its keyboard, panel,
     * message and scene callbacks land in the methods below.
     */
    protected void afterViews() {
        if (emptyTipView != null) {
            emptyTipView.setOnTouchListener(EmptyTipHideKeyboardTouchListener.lambdaFactory$());
        }
        initChatList();
        if (sendEditorView != null) {
            sendEditorView.setChatView(this);
            sendEditorView.setMessageAddListener(this);
            sendEditorView.setKeyboardStateListener(this);
            sendEditorView.setEmojiPanelStateListener(this);
            sendEditorView.setFunctionMenuViewListener(this);
            sendEditorView.setSceneStatusListener(this);
        }
    }

    /**
     * Touching the empty tip (shown over an empty list) hides the soft keyboard; the touch is not
     * consumed.
     */
    static boolean hideKeyboardOnEmptyTipTouch(View view, MotionEvent motionEvent) {
        // Only the down event acts, so the keyboard is hidden once per gesture; returning false
        // leaves the touch to other handlers.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        return false;
    }

    protected void initChatList() {
        // The adapter is created even when the list view is missing, so chatListAdapter is set
        // once afterViews has run; methods still check it because calls can arrive earlier.
        chatListAdapter = createChatListAdapter();
        if (chatList != null) {
            // Index 0 of the adapter is the newest message, so the list is laid out from the
            // bottom up.
            chatListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
            chatList.setLayoutManager(chatListLayoutManager);
            chatListAdapter.init(chatList);
            chatListAdapter.setChatListEventListener(this);
            chatList.setAdapter(chatListAdapter);
            chatList.setOnTouchListener(new ChatListTapListener(this));
            chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Animated stickers pause while the list moves and go on once it rests.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The resume goes through the UI-thread executor, while the pause is sent
                        // straight from the callback. The settling state changes nothing, so
                        // stickers stay paused until the fling ends.
                        UiThreadExecutor.runTask(ResumeGifEmojiPlayRunnable.lambdaFactory$());
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        eventSender.sendGifEmojiPlayEvent(false);
                    }
                }
            });
        }
        if (pullToRefreshView != null) {
            // A pull-down routes to loadOlderMessagesOnPullRefresh.
            pullToRefreshView.setOnRefreshListener(ChatListPullRefreshListener.lambdaFactory$(this));
        }
    }

    /**
     * Pull-down on the list: the next page of older messages is read.
     */
    void loadOlderMessagesOnPullRefresh(PullToRefreshBase refreshView) {
        // With a conversation open, more pages and no read pending, the next page is read below
        // oldestMsgPid, and the spinner stops when showLoadedMessagePage runs. While a read is
        // pending nothing happens, because that read stops the spinner. Otherwise the spinner is
        // stopped at once.
        if (!TextUtils.isEmpty(conversationId) && hasMoreData && !isLoadingData) {
            loadData(conversationId, false, oldestMsgPid, PAGE_COUNT);
        } else if (!isLoadingData) {
            refreshView.onRefreshComplete();
        }
    }

    /**
     * The list came to rest: animated stickers play again.
     */
    static void resumeGifEmojiPlayOnScrollIdle() {
        // Static, so it reaches the event sender through its shared instance rather than a field.
        EventSender.getInstance_().sendGifEmojiPlayEvent(true);
    }

    public BaseSendEditorView getSendEditorView() {
        return sendEditorView;
    }

    public BaseChatListAdapter getChatListAdapter() {
        return chatListAdapter;
    }

    public RecyclerView getChatList() {
        return chatList;
    }

    //=================================================================================
    // Entering and leaving
    //=================================================================================

    /**
     * Opens the chat with this contact or group id: the first page is read from the database, the
     * draft is put back into the editor, the unread count is cleared and the SDK is told.
     */
    public void enterChat(String conversationId) {
        // A second call, or an empty id, returns at once; entered is never reset, so one view
        // serves only one conversation.
        if (entered || TextUtils.isEmpty(conversationId)) {
            return;
        }
        entered = true;
        this.conversationId = conversationId;
        // Marks which chat is open; onExit clears the mark only if it still names this
        // conversation.
        if (isGroup()) {
            systemStatus.setChattingGroup(conversationId);
        } else {
            systemStatus.setChatting(conversationId);
        }
        // The bus and the receivers are registered before the first page is read, so messages
        // arriving during the read are listed, and showLoadedMessagePage then merges them with the
        // page.
        registerLifeCycle();
        eventSender.register(this);
        registerReceivers();
        initKeyboardEvent();

        // Integer.MAX_VALUE as the pid bound makes the first read return the newest page.
        hasMoreData = true;
        oldestMsgPid = Integer.MAX_VALUE;
        loadData(conversationId, true, oldestMsgPid, PAGE_COUNT);
        // The draft, the unread count and the scene button are all handled asynchronously, so none
        // of them holds up the caller.
        showUnsentMsg();
        cleanUnreadAndRefreshConversation(conversationId);
        updateSceneView();
        // Posted so the editor has been laid out and has a height; playSendEditorAnimation_ skips
        // the slide while the height is still 0.
        post(PlaySendEditorAnimationRunnable.lambdaFactory$(this));

        // The SDK is told before the subclass hook runs, so onEnterChat sees the chat already
        // announced.
        CGSDKClientImpl.getInternalInstance().notifyChatViewEnter(this, conversationId, isGroup());
        onEnterChat(conversationId);
    }

    /**
     * Leaves the chat: the draft is saved, playback stops, listeners are dropped and the SDK is
     * told. Safe to call more than once.
     */
    public void onExit() {
        // exited and isActivityDestroy are set first, so posted work (the slide, the delayed exit,
        // the recorder panel, audio callbacks) does nothing afterwards. A view that was never
        // entered registered nothing, so it stops here.
        if (exited) {
            return;
        }
        exited = true;
        isActivityDestroy = true;
        if (!entered) {
            return;
        }
        // The draft is taken from the editor text before the editor's own exit handling runs.
        if (sendEditorView != null) {
            saveDraft();
            sendEditorView.dismissAudioRecordStateWindow();
            sendEditorView.onExit();
        }
        if (audioMessagePlayUtils.isPlaying()) {
            audioMessagePlayUtils.stopPlay();
        }
        stopAllPlayingVideo(false);
        // Removes the exact instance added in initKeyboardEvent; it is nulled so a later add would
        // install a fresh one.
        if (keyboardLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
        unregisterReceivers();
        eventSender.unregister(this);
        unregisterLifeCycle();
        // The mark is cleared only if it still names this id. For example, when chat A exits after
        // chat B has entered, the status holds B and keeps it.
        if (isGroup()) {
            if (TextUtils.equals(systemStatus.getChattingGroup(), conversationId)) {
                systemStatus.setChattingGroup(null);
            }
        } else if (TextUtils.equals(systemStatus.getChatting(), conversationId)) {
            systemStatus.setChatting(null);
        }
        // Runs again at exit, so messages received while the chat was open are counted as read.
        cleanUnreadAndRefreshConversation(conversationId);
        cleanDestroyMsg();
        CGSDKClientImpl.getInternalInstance().notifyChatViewExit(this, conversationId, isGroup());
    }

    public boolean isExited() {
        return exited;
    }

    /**
     * The text left in the editor is kept as the conversation's draft.
     */
    private void saveDraft() {
        // An empty editor is saved too, as an empty string, because asyncSaveUnsentMessage only
        // skips an empty conversation id.
        if (sendEditorView != null && sendEditorView.getEditText() != null) {
            asyncSaveUnsentMessage(conversationId, sendEditorView.getEditText().getText().toString());
        }
    }

    /**
     * Slides the send editor up from the bottom edge when the chat opens.
     */
    void playSendEditorAnimation_() {
        if (sendEditorView == null || isActivityDestroy) {
            return;
        }
        // The editor starts one full height below its place and moves to 0 over 200 ms; with a
        // height of 0 there is nothing to slide, so no animation runs.
        int h = sendEditorView.getHeight();
        if (h > 0) {
            sendEditorView.setTranslationY(h);
            sendEditorView.animate().translationY(0f).setDuration(200).start();
        }
    }

    /**
     * Leaves the chat a moment later, e.g. once the keyboard has closed. The flags go to
     * IChatEvent.exitChat.
     */
    public void delayToExitChat(boolean clearAllChat, boolean showMessage) {
        UiThreadExecutor.runTask(DelayExitChatRunnable.lambdaFactory$(this, clearAllChat, showMessage), 100);
    }

    void exitChatThroughChatEvent(boolean clearAllChat, boolean showMessage) {
        // Goes through the proxy, so the host activity decides how the chat is closed.
        chatEvent.exitChat(this, clearAllChat, showMessage);
    }

    /**
     * The back key: an open panel of the editor is closed first. True when something was closed,
     * false when the chat may be left.
     */
    public boolean onBackPressed() {
        return sendEditorView != null && sendEditorView.isSpecialViewExist();
    }

    /**
     * Results of screens started from the chat: the image chooser (505, also used for photos),
     * the camera (504), the crop screen (6709) and the at-contact chooser (1002).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch hands its result to the editor or sends through it, so without an editor
        // the results are dropped.
        if (sendEditorView == null) {
            return;
        }
        switch (requestCode) {
            case ReqCode.GALLERY:
            case ReqCode.CAMERA:
                // Non-OK results, such as a cancel with null data, are always forwarded so the
                // editor can react; OK results are forwarded only with data. For example,
                // RESULT_CANCELED with null data goes through, while RESULT_OK with null data is
                // dropped.
                if (resultCode != Activity.RESULT_OK || data != null) {
                    sendEditorView.onImageChooseResult(resultCode, data);
                }
                break;
            case Crop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The cropped file is sent as a one-image upload, through the same
                    // compress-and-send path as chosen images.
                    Uri output = Crop.getOutput(data);
                    if (output != null && !TextUtils.isEmpty(output.getPath())) {
                        uploadImage(new String[]{output.getPath()});
                    }
                }
                break;
            case ReqCode.CHOOSE_AT_CONTACTS:
                // Forwarded whatever the result code, so the editor handles cancels itself.
                sendEditorView.onAtContactsSelected(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Back on screen: messages counted as unread while the app was away are now seen.
     */
    @Override
    public void onResume() {
        // Editor and adapter resume first, then paused video messages restart off the UI thread.
        if (sendEditorView != null) {
            sendEditorView.onResume();
        }
        if (chatListAdapter != null) {
            chatListAdapter.onResume();
        }
        restartAllVideoPlaying();
        // Unread counts are cleared only while the chat is open, not before enterChat or after
        // onExit.
        if (entered && !exited) {
            cleanUnreadAndRefreshConversation(conversationId);
        }
    }

    @Override
    public void onPause() {
        // Voice playback and video messages stop on pause; false is passed as clear, as it is in
        // onExit.
        if (sendEditorView != null) {
            sendEditorView.onPause();
        }
        if (chatListAdapter != null) {
            chatListAdapter.onPause();
        }
        if (audioMessagePlayUtils.isPlaying()) {
            audioMessagePlayUtils.stopPlay();
        }
        stopAllPlayingVideo(false);
    }

    @Override
    public void onDestroy() {
        // A host that only forwards destroy still leaves the chat; onExit returns early if it has
        // already run.
        onExit();
    }

    //=================================================================================
    // The conversation
    //=================================================================================

    public String getConversationId() {
        return conversationId;
    }

    public ConversationType getConversationType() {
        // The type follows isGroup only.
        return isGroup() ? ConversationType.GROUP : ConversationType.USER;
    }

    /**
     * The setting of the contact or group, stored with every message sent from this chat.
     */
    public int getCurrentExtraMessageSetting() {
        BaseContact entity = getChatEntity();
        // 0 is used while the contact or group is not known yet.
        return entity != null ? entity.getSetting() : 0;
    }

    /**
     * Reads a page of messages older than lastMsgId (a database pid) on a background thread and
     * shows them. isFirst marks the first page, which replaces the list and scrolls to the newest.
     */
    public void loadData(String conversationId, boolean isFirst, long lastMsgId, int count) {
        // The flag is set before the read is queued, so a pull-down in the meantime does not read
        // the same page twice.
        isLoadingData = true;
        BackgroundExecutor.execute(LoadChatMessagePageRunnable.lambdaFactory$(this, conversationId, isFirst, lastMsgId, count), BackgroundExecutor.ThreadType.IO);
    }

    void readMessagePageFromDb(String conversationId, boolean isFirst, long lastMsgId, int count) {
        // Messages are read below the pid bound. A null result is treated as an empty page, which
        // ends paging because 0 is below PAGE_COUNT.
        List<DuduMessage> list = dbHandler.getDuduMessages(conversationId, lastMsgId, count);
        if (list == null) {
            list = new ArrayList<>();
        }
        // One cache per page, so a sender with 20 messages on the page is looked up in the config
        // or contacts only once.
        Map<String, String[]> senderInfos = new HashMap<>();
        for (DuduMessage message : list) {
            fillSenderInfo(message, senderInfos);
        }
        // The page is passed on as an array, and showChatDatas moves it to the UI thread.
        showChatDatas(isFirst, list.toArray(new DuduMessage[0]));
    }

    public void showChatDatas(boolean isFirst, DuduMessage[] messages) {
        // Public, so other code can push a page too; showLoadedMessagePage always runs on the UI
        // thread.
        UiThreadExecutor.runTask(ShowChatMessagePageRunnable.lambdaFactory$(this, isFirst, messages));
    }

    void showLoadedMessagePage(boolean isFirst, DuduMessage[] messages) {
        // The loading flag and the spinner are reset even when the chat is gone, so neither stays
        // stuck.
        isLoadingData = false;
        if (pullToRefreshView != null) {
            pullToRefreshView.onRefreshComplete();
        }
        if (isActivityDestroy || chatListAdapter == null) {
            return;
        }
        // Rows listed before this page arrived (e.g. a message sent or received meanwhile).
        List<DuduMessage> shownBefore = new ArrayList<>(chatListAdapter.getDatas());
        if (isFirst) {
            chatListAdapter.removeAll();
        }
        // The row count before the page is added; it is used below to keep the scroll position.
        int oldCount = chatListAdapter.getItemCount();
        List<DuduMessage> list = new ArrayList<>();
        for (DuduMessage message : messages) {
            if (message == null) {
                continue;
            }
            // Tracks the smallest positive pid seen; pids of 0 or less are ignored. For example, a
            // page with pids 120 down to 101 leaves 101, and the next pull reads below 101.
            if (message.getPid() > 0 && message.getPid() < oldestMsgPid) {
                oldestMsgPid = message.getPid();
            }
            // On later pages a message already listed under the same msgUUID is skipped. On the
            // first page the list was just emptied, so all messages go in, and messages without a
            // UUID are always added.
            if (isFirst || message.getMsgUUID() == null || chatListAdapter.getItemPositionByMsgUUID(message.getMsgUUID()) < 0) {
                list.add(message);
            }
        }
        // A full page means more may follow: 20 messages keep paging on, while 13 turn it and
        // pull-to-refresh off. A final page of exactly 20 costs one extra empty read.
        hasMoreData = messages.length >= PAGE_COUNT;
        if (pullToRefreshView != null) {
            pullToRefreshView.setPullToRefreshEnabled(hasMoreData);
        }
        if (!list.isEmpty()) {
            chatListAdapter.addAll(list);
        }
        if (isFirst) {
            // Messages listed while the page was read and newer than all of it go back on top,
            // oldest first.
            long newestLoadedTime = 0;
            // Send time of the newest message in the page; it stays 0 for an empty page, so every
            // earlier row that is not relisted comes back.
            for (DuduMessage message : list) {
                newestLoadedTime = Math.max(newestLoadedTime, message.getSendTime());
            }
            // Walks from the end of the earlier rows. For example, with earlier rows m3 (time 300)
            // and m2 (time 250) and a page whose newest time is 200, m2 and then m3 are added
            // back.
            for (int i = shownBefore.size() - 1; i >= 0; i--) {
                DuduMessage message = shownBefore.get(i);
                if (message.getMsgUUID() != null && message.getSendTime() > newestLoadedTime
                        && chatListAdapter.getItemPositionByMsgUUID(message.getMsgUUID()) < 0) {
                    chatListAdapter.addOne(message, false);
                }
            }
            // One full redraw after the bulk changes of the first page.
            chatListAdapter.notifyDataSetChanged();
        }
        // A first page jumps to position 0, the newest message. A later page scrolls to oldCount:
        // with 20 rows shown and 20 older ones added, the scroll goes to index 20, the first of
        // the older rows.
        if (chatList != null && chatListAdapter.getItemCount() > 0) {
            if (isFirst) {
                chatList.scrollToPosition(0);
            } else if (!list.isEmpty()) {
                // Keeps the place where the older page joins the messages already shown.
                chatList.scrollToPosition(Math.min(oldCount, chatListAdapter.getItemCount() - 1));
            }
        }
        // The tip is updated after every page, so an empty conversation shows it.
        checkEmptyTips();
    }

    /**
     * Reads the first page again, e.g. after messages were changed outside this view.
     */
    public void refresh() {
        UiThreadExecutor.runTask(RefreshChatMessagesRunnable.lambdaFactory$(this));
    }

    void refresh_() {
        // Does nothing after exit or before enterChat.
        if (isActivityDestroy || TextUtils.isEmpty(conversationId)) {
            return;
        }
        // Reads at least as many rows as are already shown, so rows paged in are kept. For
        // example, with 47 rows listed the reload reads the newest 47.
        int count = PAGE_COUNT;
        if (chatListAdapter != null) {
            count = Math.max(PAGE_COUNT, chatListAdapter.getItemCount());
        }
        // Paging restarts from the newest message, as it does in enterChat.
        hasMoreData = true;
        oldestMsgPid = Integer.MAX_VALUE;
        loadData(conversationId, true, oldestMsgPid, count);
    }

    /**
     * Redraws every row, e.g. once the contact's name and avatar are known.
     */
    public void refreshDataSet() {
        UiThreadExecutor.runTask(RefreshChatDataSetRunnable.lambdaFactory$(this));
    }

    void refreshDataSet_() {
        // Only a redraw; nothing is read again.
        if (chatListAdapter != null) {
            chatListAdapter.notifyDataSetChanged();
        }
        checkEmptyTips();
    }

    /**
     * The empty tip shows while the list has no message.
     */
    public void checkEmptyTips() {
        if (emptyTipView != null) {
            // A missing adapter counts as empty.
            boolean empty = chatListAdapter == null || chatListAdapter.getItemCount() == 0;
            emptyTipView.setVisibility(empty ? VISIBLE : GONE);
        }
    }

    public void scrollToNewest() {
        // Position 0 is the newest message because the list is laid out in reverse.
        if (chatList != null && chatListAdapter != null && chatListAdapter.getItemCount() > 0) {
            chatList.scrollToPosition(0);
        }
    }

    /**
     * Adds one message of this conversation to the list (or updates it when it is already there)
     * and scrolls to it. Must run on the UI thread; messages of other conversations are ignored.
     */
    public void addOneMessage(DuduMessage message) {
        // Ignored after exit, before the adapter exists, or when the message belongs to another
        // conversation.
        if (message == null || chatListAdapter == null || isActivityDestroy
                || !TextUtils.equals(conversationId, message.getConversationId())) {
            return;
        }
        // A null cache means each lookup is made separately, since a single message does not
        // benefit from a batch cache.
        fillSenderInfo(message, null);
        // addOne answers false when the message was already listed and has only been replaced.
        if (chatListAdapter.addOne(message)) {
            scrollToNewest();
        }
        checkEmptyTips();
    }

    /**
     * Messages read from the database carry no sender name or avatar; they are taken from the
     * config for the user's own messages and from the stored contact for others. The map, when
     * given, caches the lookups of one batch.
     */
    protected void fillSenderInfo(DuduMessage message, Map<String, String[]> cache) {
        // A message that already has an avatar is left as it is, nickname included.
        if (message == null || message.getSender() == null || !TextUtils.isEmpty(message.getAvatarUrl())) {
            return;
        }
        String sender = message.getSender();
        String[] info = cache != null ? cache.get(sender) : null;
        if (info == null) {
            // The user's own messages are recognised by comparing the sender with the uid in the
            // config.
            if (sender.equals(config.getUid())) {
                info = new String[]{config.getNickname(), config.getAvatarUrl()};
            } else {
                info = new String[]{dbHandler.getNicknameInContact(sender), dbHandler.getAvatarInContact(sender)};
            }
            if (cache != null) {
                cache.put(sender, info);
            }
        }
        // A nickname already present is kept; the avatar is always set once this point is reached.
        if (TextUtils.isEmpty(message.getNickname())) {
            message.setNickname(info[0]);
        }
        message.setAvatarUrl(info[1]);
    }

    /**
     * Clears the unread counts of the conversation and tells the conversation list.
     */
    public void cleanUnreadAndRefreshConversation(String conversationId) {
        // An empty id is skipped, so calls made before enterChat do nothing.
        if (!TextUtils.isEmpty(conversationId)) {
            BackgroundExecutor.execute(CleanChatUnreadRunnable.lambdaFactory$(this, conversationId), BackgroundExecutor.ThreadType.IO);
        }
    }

    void clearUnreadAndNotifyConversation(String conversationId) {
        // The database is cleared before the conversation list is told, so the list reads the new
        // counts.
        dbHandler.cleanUnread(conversationId);
        eventSender.conversationUpdate();
    }

    /**
     * Deletes the messages marked as destroyed (read-once messages already seen).
     */
    public void cleanDestroyMsg() {
        BackgroundExecutor.execute(CleanChatDestroyedMsgRunnable.lambdaFactory$(this), BackgroundExecutor.ThreadType.IO);
    }

    void cleanDestroyMsg_() {
        // Works on the whole message store; no conversation id is passed.
        dbHandler.cleanDestroyedMsg();
    }

    //=================================================================================
    // Draft
    //=================================================================================

    /**
     * Puts the saved draft of this conversation back into the editor.
     */
    public void showUnsentMsg() {
        BackgroundExecutor.execute(ShowChatUnsentMsgRunnable.lambdaFactory$(this), BackgroundExecutor.ThreadType.IO);
    }

    void loadAndShowUnsentDraft() {
        // Read on an IO thread.
        String draft = unsentMessageCacheManager.getUnsentMessage(conversationId);
        if (sendEditorView != null && !isActivityDestroy) {
            // showUnsendMsg moves itself onto the UI thread.
            sendEditorView.showUnsendMsg(draft);
        }
    }

    public void asyncSaveUnsentMessage(String conversationId, String text) {
        if (!TextUtils.isEmpty(conversationId)) {
            // A null text is stored as an empty string; an empty conversation id saves nothing.
            BackgroundExecutor.execute(SaveChatUnsentMessageRunnable.lambdaFactory$(this, conversationId, text == null ? "" : text), BackgroundExecutor.ThreadType.IO);
        }
    }

    void saveUnsentDraftToCache(String conversationId, String text) {
        // The conversation list is told afterwards, so it can show the new draft.
        unsentMessageCacheManager.saveUnsentMessage(conversationId, text);
        eventSender.conversationUpdate();
    }

    //=================================================================================
    // Sending
    //=================================================================================

    /**
     * Sends the picked images as picture messages; they are compressed first, off the UI thread.
     */
    public void uploadImage(String[] imagePaths) {
        // The conversation id is needed because the images are sent to it.
        if (imagePaths == null || imagePaths.length == 0 || TextUtils.isEmpty(conversationId)) {
            return;
        }
        // Compression runs on the calculation thread rather than the IO thread.
        BackgroundExecutor.execute(UploadChatImagesRunnable.lambdaFactory$(this, imagePaths), BackgroundExecutor.ThreadType.CALCULATION);
    }

    void compressAndSendChatImages(String[] imagePaths) {
        List<String> paths = new ArrayList<>();
        // Empty paths are skipped, and a path whose compression throws or returns nothing is sent
        // as it is. For example, with three paths where the second one throws, the list holds c1,
        // p2 and c3.
        for (String path : imagePaths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            String compressed = null;
            try {
                compressed = duduMessageActions.compressImage(path);
            } catch (Exception e) {
                Utils.debug("uploadImage compress failed: " + e.getMessage());
            }
            paths.add(TextUtils.isEmpty(compressed) ? path : compressed);
        }
        if (!paths.isEmpty()) {
            // All images go out in one send, with the contact or group setting from
            // getCurrentExtraMessageSetting.
            duduMessageActions.sendImageMessage(paths.toArray(new String[0]), conversationId, isGroup(), getCurrentExtraMessageSetting());
        }
    }

    /**
     * A message built by the editor: it is listed at once, still marked as sending.
     */
    @Override
    public void onAddOneMessage(DuduMessage duduMessage) {
        // Runs on the thread of the editor callback; addOneMessage itself expects the UI thread.
        addOneMessage(duduMessage);
    }

    @Override
    public void sendMessageResponse(final DuduMessage duduMsg) {
        // The response may arrive off the UI thread, so it is posted there; addOneMessage replaces
        // the row with the same msgUUID instead of adding a second one.
        UiThreadExecutor.runTask(() -> addOneMessage(duduMsg));
    }

    @Override
    public void batchSendMessageResponse(final DuduMessage duduMsg, String targetID, String result_url, Runnable successTask) {
        // successTask runs on the calling thread, before the message is listed.
        if (successTask != null) {
            successTask.run();
        }
        UiThreadExecutor.runTask(() -> addOneMessage(duduMsg));
    }

    @Override
    public void setMessageExtraResp(final DuduMessage duduMsg) {
        UiThreadExecutor.runTask(() -> addOneMessage(duduMsg));
    }

    @Override
    public void compressImagesResp(boolean cpResCount) {
    }

    /**
     * Starts a video call with this user, through the host's UI logic when there is one.
     */
    public void startVideoCall(String peerId) {
        // Does nothing for an empty peer id or while a call is in progress.
        if (TextUtils.isEmpty(peerId) || !CallState.getInstance().isIdle()) {
            return;
        }
        // The host's UI logic, when present, is used in place of the SDK's own call start.
        UILogicHandler uiLogicHandler = CGSDKClientImpl.getInternalInstance().getUiLogicHandler();
        if (uiLogicHandler != null) {
            uiLogicHandler.showVideoCallingPage(peerId);
        } else {
            CGSDKClientImpl.getInstance().startVideoCall(peerId);
        }
    }

    //=================================================================================
    // Incoming messages and status changes
    //=================================================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessageEvent(NewMessageEvent event) {
        // A batch may hold messages of several conversations; only those of this chat are listed,
        // one by one.
        if (event == null || event.getData() == null || event.getData().getMessages() == null) {
            return;
        }
        for (DuduMessage message : event.getData().getMessages()) {
            if (message != null && TextUtils.equals(conversationId, message.getConversationId())) {
                addOneMessage(message);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgStatusChangeEvent(MsgStatusChangeEvent event) {
        // Applied only to messages of this conversation that carry a msgUUID.
        DuduMessage message = event.getMessage();
        if (message == null || chatListAdapter == null || TextUtils.isEmpty(event.getMsgUUid())
                || !TextUtils.equals(conversationId, message.getConversationId())) {
            return;
        }
        chatListAdapter.changeMessageStatus(event.getMsgUUid(), event.getUUid(), message, true);
    }

    /**
     * A message was deleted from its menu: it goes from the database and the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteChatMsgEvent(DeleteChatMsgEvent event) {
        String msgUUID = event.getData();
        // Only rows that are listed are handled.
        if (TextUtils.isEmpty(msgUUID) || chatListAdapter == null || chatListAdapter.getItemPositionByMsgUUID(msgUUID) < 0) {
            return;
        }
        // Playback of the deleted voice message is stopped before its row is removed.
        audioMessagePlayUtils.stopPlayingDeletedAudio(msgUUID);
        chatListAdapter.deleteDataByUUID(msgUUID);
        checkEmptyTips();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUpdateEvent(MessageUpdateEvent event) {
        // Any update reloads the newest rows through refresh, sized to the current row count.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowUnsentMsgEvent(ShowUnsentMsgEvent event) {
        // Loads the draft again from the cache on an IO thread.
        showUnsentMsg();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveUnsendMsgEvent(SaveUnsendMsgEvent event) {
        // Saves the current editor text, just as onExit does.
        saveDraft();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowVideoRecorderOnEnterEvent(NotifyChatViewShowVideoRecorderOnEnterEvent event) {
        // Tab 0, the video recorder, opens after the 300 ms delay of showRecorderView.
        showRecorderView(0);
    }

    /**
     * Runs on the main thread, as local broadcasts do, so it touches the adapter directly.
     */
    private final BroadcastReceiver chatBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SHOW_EMPTY_TIP.equals(action)) {
                // Sent after the conversation's messages were deleted; with
                // force_clear_chat_message the rows still shown are dropped as well.
                if (intent.getBooleanExtra("force_clear_chat_message", false) && chatListAdapter != null) {
                    if (audioMessagePlayUtils.isPlaying()) {
                        audioMessagePlayUtils.stopPlay();
                    }
                    chatListAdapter.removeAll();
                    // After a forced clear there is nothing left to page: a pull only stops the
                    // spinner until refresh or enterChat resets the paging.
                    hasMoreData = false;
                    oldestMsgPid = Integer.MAX_VALUE;
                }
                // The tip check is posted to the view's queue, so it runs after the current work.
                post(CheckChatEmptyTipsRunnable.lambdaFactory$(BaseChatView.this));
            } else if (ACTION_FINISH_CHAT.equals(action)) {
                // The group was dissolved or left: its chat closes.
                String groupId = intent.getStringExtra("group_id");
                // Only a group chat whose id matches closes, with clearAllChat true and
                // showMessage false.
                if (isGroup() && TextUtils.equals(groupId, conversationId)) {
                    delayToExitChat(true, false);
                }
            } else if (ACTION_FILE_UPLOAD.equals(action)) {
                // The message travels as a Serializable extra; a match marks its row as uploading.
                DuduMessage message = (DuduMessage) intent.getSerializableExtra("message");
                if (message != null && chatListAdapter != null && message.getMsgUUID() != null
                        && TextUtils.equals(conversationId, message.getConversationId())) {
                    chatListAdapter.imageUploading(message, true);
                }
            }
        }
    };

    private void registerReceivers() {
        if (!receiversRegistered) {
            // One filter covers all three actions, so a single registration is enough.
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SHOW_EMPTY_TIP);
            filter.addAction(ACTION_FINISH_CHAT);
            filter.addAction(ACTION_FILE_UPLOAD);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(chatBroadcastReceiver, filter);
            receiversRegistered = true;
        }
    }

    private void unregisterReceivers() {
        if (receiversRegistered) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(chatBroadcastReceiver);
            receiversRegistered = false;
        }
    }

    //=================================================================================
    // Voice messages
    //=================================================================================

    /**
     * A voice message was tapped. playStop is true when playback should end after this message
     * (the user's own voice); otherwise the next unread voice message follows.
     */
    @Override
    public void onVoiceClick(DuduMessage message, boolean playStop) {
        // Ignored until the adapter exists.
        if (message == null || chatListAdapter == null) {
            return;
        }
        // Tapping the message that is playing stops it and ends its animation, without starting it
        // again.
        if (audioMessagePlayUtils.isPlaying() && audioMessagePlayUtils.isSame(message)) {
            audioMessagePlayUtils.stopPlay();
            chatListAdapter.setAudioAnimation(message.getMsgUUID(), false, false);
            return;
        }
        // Captured as a final local for the callback below.
        final boolean playNext = !playStop;
        audioMessagePlayUtils.startPlayAudio(message, new OnAudioPlayCallback() {
            @Override
            public void playStarted(final DuduMessage message) {
                // Player callbacks are posted to the UI thread, and each one checks
                // isActivityDestroy, so callbacks that arrive after exit leave the adapter alone.
                UiThreadExecutor.runTask(() -> {
                    if (!isActivityDestroy) {
                        chatListAdapter.setAudioAnimation(message.getMsgUUID(), true, true);
                    }
                });
            }

            @Override
            public void playStopped(final DuduMessage message) {
                UiThreadExecutor.runTask(() -> {
                    if (!isActivityDestroy) {
                        chatListAdapter.setAudioAnimation(message.getMsgUUID(), false, false);
                        if (playNext) {
                            chatListAdapter.getNextUnreadMessage(message.getMsgUUID());
                        }
                    }
                });
            }

            @Override
            public void onProgress(DuduMessage message, double progress) {
            }

            // Redraws the single row of the message, for example after its read state changed.
            @Override
            public void updateUi(final DuduMessage message) {
                UiThreadExecutor.runTask(() -> {
                    if (!isActivityDestroy) {
                        chatListAdapter.refreshOneItemByUUID(message.getMsgUUID(), true);
                    }
                });
            }
        });
    }

    //=================================================================================
    // Video messages and the recorder
    //=================================================================================

    /**
     * Stops every video message playing in the list; clear is passed to the player.
     */
    public void stopAllPlayingVideo(boolean clear) {
        // The player is stopped from an IO thread, not the UI thread.
        BackgroundExecutor.execute(StopChatPlayingVideoRunnable.lambdaFactory$(this, clear), BackgroundExecutor.ThreadType.IO);
    }

    void stopAllPlayingVideoMessages(boolean clear) {
        // clear comes from the caller; this view always passes false.
        voipAndroidManager.stopAllPlayingVideoMessage(clear);
    }

    public void restartAllVideoPlaying() {
        // Restarts the video messages paused by onPause, off the UI thread.
        BackgroundExecutor.execute(RestartChatVideoPlayingRunnable.lambdaFactory$(this), BackgroundExecutor.ThreadType.IO);
    }

    void restartAllVideoPlaying_() {
        voipAndroidManager.restartAllPlayingVideoMessage();
    }

    /**
     * Opens the recorder panel of the editor on the given tab (0 video, 1 audio) once the view has
     * settled.
     */
    public void showRecorderView(int tabType) {
        // Delayed by 300 ms, and ignored if the chat has been left by then.
        UiThreadExecutor.runTask(ShowChatRecorderViewRunnable.lambdaFactory$(this, tabType), 300);
    }

    void openEditorRecorderPanel(int tabType) {
        if (sendEditorView != null && !isActivityDestroy) {
            // Opens the panel with the same flags (true, true) for every tab.
            sendEditorView.showOrHideRecorderView(true, true, tabType);
        }
    }

    //=================================================================================
    // Keyboard and panels
    //=================================================================================

    protected void initKeyboardEvent() {
        // Installs at most one listener, so repeated calls do not stack listeners.
        if (keyboardLayoutListener == null) {
            keyboardLayoutListener = ChatKeyboardLayoutListener.lambdaFactory$(this);
            getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * Every layout pass: the editor compares the root height to find out whether the soft keyboard
     * is shown.
     */
    void checkKeyboardStateOnLayout() {
        if (sendEditorView != null && !isActivityDestroy) {
            // The root view is passed, because the keyboard changes the window height rather than
            // this view's own.
            sendEditorView.onGlobalLayout(getRootView());
        }
    }

    @Override
    public void onKeyboardShow() {
        // The keyboard shrinks the list, so it scrolls to keep the newest message in view; the
        // emoji panel and function menu below do the same.
        scrollToNewest();
    }

    @Override
    public void onKeyboardHide() {
    }

    @Override
    public void onEmojiPannelShow() {
        scrollToNewest();
    }

    @Override
    public void onEmojiPannelHide() {
    }

    @Override
    public void onFunctionMenuViewShow() {
        scrollToNewest();
    }

    @Override
    public void onFunctionMenuViewHide() {
    }

    /**
     * A tap on the list (or a drag of it) closes the keyboard or the open panel of the editor.
     */
    void processOneClick() {
        // Does nothing without an editor or after exit.
        if (sendEditorView == null || isActivityDestroy) {
            return;
        }
        // A drag of the list calls this for every move; the panel's close animation is left to
        // finish before another close is started.
        long now = System.currentTimeMillis();
        // For example, after a close at 1000 ms a move at 1150 is ignored, and one at 1300 acts
        // again.
        if (now - lastPanelCloseTime < PANEL_CLOSE_INTERVAL) {
            return;
        }
        // Only one thing closes per call, in this order: keyboard, emoji panel, recorder, function
        // menu. The timestamp moves only when something was closed, so taps with nothing open are
        // never throttled.
        if (sendEditorView.isKeyboardShow()) {
            Utils.autoCloseKeyboard(getContext() instanceof Activity ? (Activity) getContext() : null, sendEditorView.getEditText());
            lastPanelCloseTime = now;
        } else if (sendEditorView.isFaceShow()) {
            // Closed without opening the keyboard again.
            sendEditorView.showOrHideFacesView(false, true, false);
            lastPanelCloseTime = now;
        } else if (sendEditorView.isRecorderViewShow()) {
            sendEditorView.showOrHideRecorderView(false, true);
            lastPanelCloseTime = now;
        } else if (sendEditorView.isFunctionMenuViewShow()) {
            sendEditorView.showOrHideFunctionMenuView(false, true, false);
            lastPanelCloseTime = now;
        }
    }

    /**
     * A double tap on the list goes back to the newest message.
     */
    void processDoubleClick() {
        scrollToNewest();
    }

    //=================================================================================
    // Presentation scene
    //=================================================================================

    @Override
    public void onSceneCreate(int roomId) {
        // A new scene only updates the presentation button.
        updateSceneView();
    }

    @Override
    public void onPrepareScene(int roomId) {
    }

    /**
     * Takes the answer of a scene creation (null when it failed) to the UI thread.
     */
    public void processCreateSceneResult(VideoSceneInfo videoSceneInfo) {
        UiThreadExecutor.runTask(ProcessCreateSceneResultRunnable.lambdaFactory$(this, videoSceneInfo));
    }

    void applyCreateSceneResult(VideoSceneInfo videoSceneInfo) {
        // Result code 4522 is a refusal, the same as no answer.
        if (videoSceneInfo != null && videoSceneInfo.getResultCode() != 4522) {
            // The scene info is kept in the shared CallState, where updatePptOngoingProgressView
            // reads it, and others are told through the bus.
            CallState.getInstance().setVideoSceneInfo(videoSceneInfo);
            eventSender.sendSceneCreateSuccessEvent();
        } else if (!isActivityDestroy) {
            // The failure toast is skipped once the chat has been left.
            app.toast(R.string.solrofen_chat_scene_create_fail);
        }
        // The button is updated in every case, success or failure.
        updateSceneView();
    }

    /**
     * The presentation button of the editor shows whether a scene is running.
     */
    public void updateSceneView() {
        UiThreadExecutor.runTask(UpdateChatSceneViewRunnable.lambdaFactory$(this));
    }

    void updatePptOngoingProgressView() {
        if (sendEditorView != null && !isActivityDestroy) {
            // Progress shows while CallState holds any scene info.
            sendEditorView.showPptOngoingProgress(CallState.getInstance().getVideoSceneInfo() != null);
        }
    }
}
