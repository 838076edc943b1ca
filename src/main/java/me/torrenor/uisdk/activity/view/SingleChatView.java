/*
 * Adds the one-to-one parts on top of BaseChatView. onFinishInflate inflates the layout once, and
 * onViewChanged finds the title bar views and wires each one that is present to its click
 * listener. Entering a chat asks contactsActions for the contact; the answer comes back through
 * the IContactInfoView callbacks and is applied on the UI thread to the title and the list
 * adapter. Shared messages and scene start or stop run on background executors and post their
 * results back, with CallState as the shared source for call status, room and running scene.
 */
package me.torrenor.uisdk.activity.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobilecg.actions.ContactsActions;
import me.torrenor.mobilecg.actions.SceneActions;
import me.torrenor.mobilecg.actions.interfaces.IContactsActions;
import me.torrenor.mobilecg.actions.interfaces.ISceneActions;
import me.torrenor.mobilecg.adapter.BaseChatListAdapter;
import me.torrenor.mobilecg.adapter.SingleChatListAdapter;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.database.entity.BaseContact;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.events.ContactRefreshOneEvent;
import me.torrenor.mobilecg.events.SendMsgFromOutsideEvent;
import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.UILogicHandler;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.viewinterfaces.IContactInfoView;
import me.torrenor.uisdk.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Chat with one contact. Besides the shared chat view it has a title bar (back, the contact's name,
 * video call, more) and a bar leading back to a running call, and it starts or stops a
 * presentation scene in a call with the contact. The layout is the SDK's single chat layout when
 * one was set (CGSDKClient.setSingleChatViewLayoutResId), otherwise solrofen_view_single_chat.
 */
public class SingleChatView extends BaseChatView implements IContactInfoView {

    IContactsActions contactsActions;
    ISceneActions sceneActions;

    View btnBack;
    TextView txtTitle;
    View btnVideoCall;
    View btnMore;
    View callReturnBar;

    /**
     * Null until a lookup answers with a contact; a later null answer never clears it, so a known
     * name stays in the title.
     */
    private DuduContact contact;
    private boolean alreadyInflated_ = false;

    public SingleChatView(Context context) {
        super(context);
        init_();
    }

    public SingleChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SingleChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Use build when creating the view in code; a plain constructor does not inflate the layout.
     */
    public static SingleChatView build(Context context) {
        SingleChatView instance = new SingleChatView(context);
        instance.onFinishInflate();
        return instance;
    }

    public static SingleChatView build(Context context, AttributeSet attrs) {
        SingleChatView instance = new SingleChatView(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        contactsActions = ContactsActions.getInstance_(getContext(), this);
        sceneActions = SceneActions.getInstance_(getContext());
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice when build() has already called this
        // and the framework calls it again after XML inflation.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            int layoutResId = CGSDKClientImpl.getInternalInstance().getSingleChatViewLayoutResId();
            inflate(getContext(), layoutResId != 0 ? layoutResId : R.layout.solrofen_view_single_chat, this);
            // Runs before super.onFinishInflate, so the view lookups and listeners are in place
            // when the base class's onFinishInflate runs.
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    protected void onViewChanged(View hasViews) {
        super.onViewChanged(hasViews);
        // A custom layout may leave any of these views out, and findViewById then returns null;
        // that is why each listener below is set only for a view that was found.
        btnBack = hasViews.findViewById(R.id.txt_icon_back);
        txtTitle = (TextView) hasViews.findViewById(R.id.txt_title);
        btnVideoCall = hasViews.findViewById(R.id.txt_title_video_call);
        btnMore = hasViews.findViewById(R.id.txt_title_more);
        callReturnBar = hasViews.findViewById(R.id.chat_call_return_bar);
        if (btnBack != null) {
            btnBack.setOnClickListener(SingleChatBackClickListener.lambdaFactory$(this));
        }
        if (txtTitle != null) {
            txtTitle.setOnClickListener(SingleChatTitleClickListener.lambdaFactory$(this));
        }
        if (btnVideoCall != null) {
            btnVideoCall.setOnClickListener(SingleChatVideoCallClickListener.lambdaFactory$(this));
        }
        if (btnMore != null) {
            btnMore.setOnClickListener(SingleChatMoreClickListener.lambdaFactory$(this));
        }
        if (callReturnBar != null) {
            callReturnBar.setOnClickListener(SingleChatCallReturnClickListener.lambdaFactory$(this));
        }
        afterViews();
    }

    /**
     * Back: the keyboard closes, then the chat is left.
     */
    void handleSingleChatBackClick(View view) {
        // Each handler passes its own key to Utils.isFastDoubleClick; a true result ends the
        // handler with no effect.
        if (Utils.isFastDoubleClick("single_chat_back_click")) {
            return;
        }
        if (sendEditorView != null) {
            // The keyboard helper gets null instead of an Activity when the view sits in another
            // kind of context, such as a wrapped one.
            Utils.autoCloseKeyboard(getContext() instanceof Activity ? (Activity) getContext() : null, sendEditorView.getEditText());
        }
        delayToExitChat(false, false);
    }

    /**
     * The contact's name: the host app may show the contact (ChatViewEventListener).
     */
    void handleSingleChatTitleClick(View view) {
        if (Utils.isFastDoubleClick("single_chat_title_click")) {
            return;
        }
        // conversationId doubles as the contact's user id in this view: onEnterChat looks the user
        // up by it, and the contact callbacks compare against it.
        CGSDKClientImpl.getInternalInstance().notifyChatViewTitleClick(false, conversationId, getContext());
    }

    /**
     * Video call with the contact.
     */
    void handleSingleChatVideoCallClick(View view) {
        if (Utils.isFastDoubleClick("single_chat_video_call_click")) {
            return;
        }
        startVideoCall(conversationId);
    }

    /**
     * More: handed to the host app as a click on the contact (ChatViewEventListener
     * onSingleChatAvatarClick).
     */
    void handleSingleChatMoreClick(View view) {
        if (Utils.isFastDoubleClick("single_chat_more_click")) {
            return;
        }
        // conversationId fills both id arguments, since here the conversation id and the contact's
        // user id are the same value.
        CGSDKClientImpl.getInternalInstance().notifyChatViewAvatarClick(false, conversationId, conversationId, getContext());
    }

    /**
     * The bar shown during a call: back to the call screen.
     */
    void handleSingleChatCallReturnClick(View view) {
        if (Utils.isFastDoubleClick("single_chat_call_return_click")) {
            return;
        }
        UILogicHandler uiLogicHandler = CGSDKClientImpl.getInternalInstance().getUiLogicHandler();
        // The bar's visibility is refreshed only on entering and on resume, so a tap after the
        // call has ended stops here, as does a tap with no UI handler.
        if (uiLogicHandler != null && CallState.getInstance().isNotIdle()) {
            uiLogicHandler.showVideoLivingPage(false);
        }
    }

    @Override
    protected BaseChatListAdapter createChatListAdapter() {
        // onEnterChat depends on the adapter being a SingleChatListAdapter to tell it which chat
        // is open.
        return SingleChatListAdapter.getInstance_(getContext());
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    protected BaseContact getChatEntity() {
        return contact;
    }

    public DuduContact getContact() {
        return contact;
    }

    @Override
    protected void onEnterChat(String conversationId) {
        if (chatListAdapter instanceof SingleChatListAdapter) {
            ((SingleChatListAdapter) chatListAdapter).setChatNow(conversationId);
        }
        // The contact is applied only when one of the callbacks below reports a user id equal to
        // conversationId.
        contactsActions.getUserInfo(conversationId);
        updateCallReturnBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCallReturnBar();
    }

    /**
     * Private and called only from onEnterChat and onResume, so the bar does not change the moment
     * CallState changes while the chat is shown.
     */
    private void updateCallReturnBar() {
        if (callReturnBar != null) {
            callReturnBar.setVisibility(CallState.getInstance().isNotIdle() ? VISIBLE : GONE);
        }
    }

    private void showTitle(String title) {
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    //=================================================================================
    // Contact info
    //=================================================================================

    @Override
    public void getUserInfoResultResp(String user_id, DuduContact contact) {
        // Answers for other user ids are ignored, which also drops a late answer for a chat this
        // view has since left.
        if (TextUtils.equals(user_id, conversationId)) {
            UiThreadExecutor.runTask(ApplySingleChatContactInfoRunnable.lambdaFactory$(this, user_id, contact));
        }
    }

    @Override
    public void updateContactInfoResp(String user_id, DuduContact resultMap) {
        // Unlike getUserInfoResultResp, a null contact is dropped here, so an update never falls
        // back to showing the id.
        if (resultMap != null && TextUtils.equals(user_id, conversationId)) {
            UiThreadExecutor.runTask(ApplySingleChatContactInfoRunnable.lambdaFactory$(this, user_id, resultMap));
        }
    }

    /**
     * Shows the contact's name in the title and gives the contact to the list rows. Without a
     * contact the id is shown until one is known.
     */
    void applySingleChatContactInfo(String userId, DuduContact contact) {
        if (isActivityDestroy) {
            return;
        }
        if (contact != null) {
            this.contact = contact;
            if (chatListAdapter != null) {
                chatListAdapter.setChatEntity(contact);
            }
            String name = contact.getShowName();
            // Example: a contact whose show name is empty gets its user id as the title, the same
            // text shown before the contact was known.
            showTitle(TextUtils.isEmpty(name) ? userId : name);
            refreshDataSet_();
        } else if (this.contact == null) {
            showTitle(userId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactRefreshOneEvent(ContactRefreshOneEvent event) {
        // A match fetches the info again, and the new answer comes back through the same
        // callbacks.
        if (event != null && TextUtils.equals(event.getData(), conversationId)) {
            contactsActions.getUserInfo(conversationId);
        }
    }

    //=================================================================================
    // Messages shared from outside the chat screen
    //=================================================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMsgFromOutsideEvent(SendMsgFromOutsideEvent event) {
        DuduMessage message = event.getMsg();
        // Only this event path needs the ids to match already; storeAndListSharedMessage fills a
        // missing conversation id for direct callers of saveLocalShareMessage.
        if (message != null && TextUtils.equals(conversationId, message.getConversationId())) {
            saveLocalShareMessage(message);
        }
    }

    /**
     * A message shared into this chat from this device (not received from the server) is stored
     * in the conversation, if it is not stored yet, and then listed.
     */
    public void saveLocalShareMessage(DuduMessage message) {
        if (message != null) {
            // A null message is dropped here, so the IO task always receives a non-null message
            // and can use it without a check.
            BackgroundExecutor.execute(SaveLocalShareMessageRunnable.lambdaFactory$(this, message), BackgroundExecutor.ThreadType.IO);
        }
    }

    void storeAndListSharedMessage(DuduMessage message) {
        // Missing routing data defaults to this chat: a message with no conversation id or type is
        // stored under this conversation and its type.
        if (TextUtils.isEmpty(message.getConversationId())) {
            message.setConversationId(conversationId);
        }
        if (message.getConversationType() == null) {
            message.setConversationType(getConversationType());
        }
        // A message already stored (same msg id or UUID) is left as it is.
        dbHandler.addDuduMessage(message, getCurrentExtraMessageSetting());
        // Listing follows the write and is posted to the UI thread, whatever addDuduMessage did
        // with the message.
        UiThreadExecutor.runTask(() -> addOneMessage(message));
    }

    //=================================================================================
    // Presentation scene in a call with the contact
    //=================================================================================

    /**
     * The editor's presentation button: a running scene is stopped, otherwise one is created.
     */
    @Override
    public void onPrepareScene(int roomId) {
        // The running scene lives in CallState, so the same button toggles: with scene info
        // present it stops, otherwise it creates.
        if (CallState.getInstance().getVideoSceneInfo() != null) {
            stopScene();
        } else {
            createScene();
        }
    }

    public void createScene() {
        // The request runs on a network thread, and processCreateSceneResult is called from that
        // thread.
        BackgroundExecutor.execute(SingleChatCreateSceneRunnable.lambdaFactory$(this), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * A scene is asked for only while a call is living and has a room; otherwise the result is
     * null, which counts as a failure.
     */
    void createSceneOnBackground_() {
        VideoSceneInfo videoSceneInfo = null;
        String roomId = CallState.getInstance().getRoomId();
        // Example: an empty room id, a call in any status other than Living, or no CallService
        // instance skips the request and reports null.
        if (!TextUtils.isEmpty(roomId) && CallState.getInstance().isStatus(CallState.Status.Living)
                && CallService.getInstance() != null) {
            videoSceneInfo = sceneActions.createNewScene(CallService.getInstance().getSceneRegion(), roomId, null, 1);
        }
        processCreateSceneResult(videoSceneInfo);
    }

    public void stopScene() {
        BackgroundExecutor.execute(SingleChatStopSceneRunnable.lambdaFactory$(this), BackgroundExecutor.ThreadType.NETWORK);
    }

    void stopSceneOnBackground_() {
        boolean result = false;
        VideoSceneInfo videoSceneInfo = CallState.getInstance().getVideoSceneInfo();
        // With no running scene or no CallService nothing is sent and result stays false, so the
        // stop is reported as failed.
        if (videoSceneInfo != null && CallService.getInstance() != null) {
            // The room id comes from the scene info itself, not from CallState.getRoomId as when a
            // scene is created.
            result = sceneActions.stopScene(CallService.getInstance().getSceneRegion(), videoSceneInfo.getRoomId(), videoSceneInfo, null);
        }
        processStopSceneResult(result);
    }

    public void processStopSceneResult(boolean result) {
        UiThreadExecutor.runTask(SingleChatStopSceneResultRunnable.lambdaFactory$(this, result));
    }

    void applySingleChatSceneStopResult(boolean result) {
        if (result) {
            // Clearing the scene info is what makes the next onPrepareScene create a scene instead
            // of stopping one.
            CallState.getInstance().setVideoSceneInfo(null);
        } else if (!isActivityDestroy) {
            // After a failure the scene info stays set, so the next press tries to stop again; no
            // toast is shown once the activity is destroyed.
            app.toast(R.string.solrofen_chat_scene_stop_fail);
        }
        updateSceneView();
    }
}
