/*
 * Collaborators are fetched in the constructors; onFinishInflate inflates the layout once,
 * onViewChanged binds the title views and their click listeners, and afterViews adds touch
 * listeners, the "@" watcher and a wait for the first layout that inflates the video panel.
 * Opening a chat registers the mention receiver, loads the group on a background thread if it was
 * not given, and asks the server again about a call already announced. Group events and group
 * video events arrive on the main thread and all end in notifyVideoChanged, which posts one
 * refresh of panel, hint, call bar, presentation and the periodic sending of the user's video
 * state. The shared state lives in the CallState and CallService singletons and in
 * groupVideoManager keyed by conversationId; onExit stops the posted and listening work before the
 * base teardown.
 */
package me.torrenor.uisdk.activity.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.actions.GroupVideoActions;
import me.torrenor.mobilecg.actions.SceneActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupVideoActions;
import me.torrenor.mobilecg.actions.interfaces.ISceneActions;
import me.torrenor.mobilecg.activity.GroupContactsAtSelectionActivity;
import me.torrenor.mobilecg.activity.ImageChooseActivity;
import me.torrenor.mobilecg.activity.view.GroupVideoPreview;
import me.torrenor.mobilecg.activity.view.interfaces.IGroupVideoPreview;
import me.torrenor.mobilecg.adapter.BaseChatListAdapter;
import me.torrenor.mobilecg.adapter.GroupChatListAdapter;
import me.torrenor.mobilecg.adapter.GroupVideoWatcherAdapter;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.constant.MessageType;
import me.torrenor.mobilecg.constant.ReqCode;
import me.torrenor.mobilecg.database.entity.BaseContact;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.events.CallSceneInfo;
import me.torrenor.mobilecg.events.GroupCallCommand;
import me.torrenor.mobilecg.events.GroupDismissEvent;
import me.torrenor.mobilecg.events.GroupInfoUpdateEvent;
import me.torrenor.mobilecg.events.GroupRefreshEvent;
import me.torrenor.mobilecg.events.GroupVideoActorApplyEvent;
import me.torrenor.mobilecg.events.GroupVideoCreateFailEvent;
import me.torrenor.mobilecg.events.GroupVideoHungupFromLivingEvent;
import me.torrenor.mobilecg.events.GroupVideoJoinEvent;
import me.torrenor.mobilecg.events.GroupVideoLivingEvent;
import me.torrenor.mobilecg.events.GroupVideoResultEvent;
import me.torrenor.mobilecg.events.NewMessageEvent;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.handler.GroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.GroupVideoManager;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoManager;
import me.torrenor.mobilecg.listener.GroupVideoMemberChangeListener;
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;
import me.torrenor.mobilecg.richedit.TagAt;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.UILogicHandler;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.CallEventQueue;
import me.torrenor.mobilecg.util.ContactCacheManager;
import me.torrenor.mobilecg.util.FuncList;
import me.torrenor.mobilecg.util.GroupCacheManager;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IGroupCacheManager;
import me.torrenor.mobilecg.viewinterfaces.IGroupVideoView;
import me.torrenor.mobilecg.viewinterfaces.IGroupsListView;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.activity.GroupSettingActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Chat in a group. Besides the shared chat view it has a title bar (back, the group's name,
 * settings), a bar leading back to a running call, opens the member chooser when "@" is typed,
 * and follows the group's video call: it keeps the call's state known, sends the user's own video
 * state to the other members while in the call, starts or stops a presentation scene in it and
 * lists praise messages. Its group video panel (in R.id.group_video_panel_container) shows the
 * members' videos, the call's members and a member's request to go on camera, with the buttons to
 * join, watch, hang up, turn the camera off or on, invite and present.
 * <p>
 * The group is given with enterChat(groupId, group) or, when not given, read from the database or
 * the server. The layout is the SDK's group chat layout when one was set
 * (CGSDKClient.setGroupChatViewLayoutResId), otherwise solrofen_view_group_chat.
 */
public class GroupChatView extends BaseChatView implements IGroupVideoView, IGroupsListView,
        GroupVideoMemberChangeListener {

    /**
     * Local broadcast of a long press on a member's avatar in the list (AvatarViewHolder): the
     * member is mentioned in the editor.
     */
    static final String ACTION_AT_CONTACT = "at_contact";
    /**
     * Task command of the group video system notices (NotifyMessageUtils); the queue waits until
     * the notice has been handled.
     */
    private static final String GROUP_VIDEO_SYS_COMMAND_TASK = "groupVideoSysCommandUI";
    /**
     * Tag under which every run of the periodic send is posted to UiThreadExecutor;
     * stopSendMyVideoInfoPeriod cancels everything posted under it, so the tag must belong to this
     * loop alone.
     */
    private static final String SEND_MY_VIDEO_INFO_TASK = "group_chat_send_my_video_info";
    /**
     * How often the user's own video state is sent to the other members of the group video.
     */
    private static final long SEND_MY_VIDEO_INFO_PERIOD = 5000;
    /**
     * Compared with GroupCallCommand.getCommandType(); a command of any other type only releases
     * the notice queue.
     */
    private static final int GROUP_VIDEO_COMMAND_CREATED = 0;
    private static final int GROUP_VIDEO_COMMAND_FINISHED = 4;

    /**
     * Set in init_ by every constructor, before any inflation, so they are non-null in all later
     * callbacks; the two action objects were given this view, so their answers come back to the
     * IGroupsListView and IGroupVideoView methods below.
     */
    IGroupActions groupActions;
    IGroupVideoActions groupVideoActions;
    ISceneActions sceneActions;
    IGroupCacheManager groupCacheManager;
    IGroupVideoManager groupVideoManager;
    IGroupVideoContactsHandler groupVideoContactsHandler;

    /**
     * Looked up in onViewChanged; each may be null when a custom layout lacks its id, which is why
     * the title bar code checks every one before use.
     */
    View titleBar;
    View btnBack;
    TextView txtTitle;
    View btnSetting;
    View callReturnBar;
    View groupVideoPanelContainer;
    /**
     * These panel views exist only after inflateGroupVideoPanelOnLayout has run; before that they
     * are null.
     */
    ViewGroup groupVideoPreviewContainer;
    TextView txtGroupVideoMembers;
    RecyclerView groupVideoWatcherList;
    View groupVideoApplyBar;
    TextView txtGroupVideoApply;
    View btnGroupVideoJoin;
    View btnGroupVideoWatch;
    View btnGroupVideoHangup;
    View btnGroupVideoCamera;
    View btnGroupVideoInvite;
    View btnGroupVideoScene;
    /**
     * Also marks that the panel has been inflated: updateGroupVideoPanel returns at once while it
     * is null.
     */
    GroupVideoWatcherAdapter groupVideoWatcherAdapter;
    /**
     * Non-null only while a preview runs; startGroupVideoPreview returns early when set, so only
     * one surface is ever added.
     */
    IGroupVideoPreview groupVideoPreview;
    ViewGroup presentationContainer;
    /**
     * The presentation currently shown in presentationContainer, or null; updatePresentationView
     * compares its scene id to avoid rebuilding it for the same scene.
     */
    BaseChatPresentationView presentationView;

    /**
     * Null until enterChat supplies it or loadGroup finds it; openGroupSetting and
     * openAtSelectPage do nothing while it is null, and scene requests then fail.
     */
    private DuduGroup group;
    /**
     * Keeps onFinishInflate from inflating the layout a second time when build has already called
     * it.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Pairs registration with unregistration: repeated onEnterChat calls register the receiver
     * once, and onExit unregisters only when it was registered.
     */
    private boolean atReceiverRegistered = false;
    /**
     * True while a run of the periodic send is scheduled; checkMyGroupVideo starts the loop only
     * when it is false, and the loop clears it when the user is no longer in the call.
     */
    private boolean sendingMyVideoInfo = false;
    /**
     * Non-null while waiting for a layout that gives this view a width; initGroupVideoPanel uses
     * it to add the listener only once.
     */
    private ViewTreeObserver.OnGlobalLayoutListener groupVideoPanelLayoutListener;
    /**
     * The member whose request to go on camera the panel shows, or null.
     */
    private String groupVideoApplyUserId;

    /**
     * None of the constructors inflates; the framework calls onFinishInflate after XML inflation,
     * and build calls it for views made in code.
     */
    public GroupChatView(Context context) {
        super(context);
        init_();
    }

    public GroupChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GroupChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Use build when creating the view in code; a plain constructor does not inflate the layout.
     */
    public static GroupChatView build(Context context) {
        GroupChatView instance = new GroupChatView(context);
        // Called by hand because a view created in code never receives this callback from the
        // framework.
        instance.onFinishInflate();
        return instance;
    }

    public static GroupChatView build(Context context, AttributeSet attrs) {
        GroupChatView instance = new GroupChatView(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Every lookup is a shared getInstance_ call; the action objects get this view as their
     * callback target.
     */
    private void init_() {
        Context context = getContext();
        groupActions = GroupActions.getInstance_(context, this);
        groupVideoActions = GroupVideoActions.getInstance_(context, this);
        sceneActions = SceneActions.getInstance_(context);
        groupCacheManager = GroupCacheManager.getInstance_(context);
        groupVideoManager = GroupVideoManager.getInstance_();
        groupVideoContactsHandler = GroupVideoContactsHandler.getInstance_();
    }

    @Override
    public void onFinishInflate() {
        // Inflated once, whether built in code or from XML.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            int layoutResId = CGSDKClientImpl.getInternalInstance().getGroupChatViewLayoutResId();
            // A resource id of 0 means no custom layout was set, and the SDK's default group chat
            // layout is used; the layout is inflated with this view as its parent.
            inflate(getContext(), layoutResId != 0 ? layoutResId : R.layout.solrofen_view_group_chat, this);
            // Must follow the inflate, since findViewById can only find the children once they
            // exist.
            onViewChanged(this);
        }
        // The base class's onFinishInflate runs on every call, including repeated ones that the
        // guard skips.
        super.onFinishInflate();
    }

    @Override
    protected void onViewChanged(View hasViews) {
        // The base class binds its own views first, so that sendEditorView can be used by
        // afterViews, which is reached at the end.
        super.onViewChanged(hasViews);
        titleBar = hasViews.findViewById(R.id.relative_title);
        btnBack = hasViews.findViewById(R.id.txt_icon_back);
        txtTitle = (TextView) hasViews.findViewById(R.id.txt_title);
        btnSetting = hasViews.findViewById(R.id.txt_title_more);
        callReturnBar = hasViews.findViewById(R.id.chat_call_return_bar);
        groupVideoPanelContainer = hasViews.findViewById(R.id.group_video_panel_container);
        // Each binding is skipped when the layout lacks that view, so a custom layout may leave
        // out the back button, the title, the settings button or the call bar.
        if (btnBack != null) {
            btnBack.setOnClickListener(GroupChatBackClickListener.lambdaFactory$(this));
        }
        if (txtTitle != null) {
            txtTitle.setOnClickListener(GroupChatTitleClickListener.lambdaFactory$(this));
        }
        if (btnSetting != null) {
            btnSetting.setOnClickListener(GroupSettingClickListener.lambdaFactory$(this));
        }
        if (callReturnBar != null) {
            callReturnBar.setOnClickListener(GroupChatCallReturnClickListener.lambdaFactory$(this));
        }
        // GroupVideoJoinClickListener..GroupVideoSceneClickListener (join, watch, hang up, camera,
        // invite, presentation) belong to the buttons of the group video panel and are bound when
        // the panel is joined (see inflateGroupVideoPanelOnLayout).
        afterViews();
    }

    @Override
    protected void afterViews() {
        // The base setup runs before this view adds its own listeners.
        super.afterViews();
        if (titleBar != null) {
            // The touch listeners are shared stateless instances, unlike the click listeners bound
            // in onViewChanged, which hold this view.
            titleBar.setOnTouchListener(GroupChatTitleBarTouchListener.lambdaFactory$());
        }
        if (groupVideoPanelContainer != null) {
            groupVideoPanelContainer.setOnTouchListener(GroupVideoPanelTouchListener.lambdaFactory$());
        }
        if (callReturnBar != null) {
            callReturnBar.setOnTouchListener(GroupChatCallReturnTouchListener.lambdaFactory$());
        }
        // The same atTextWatcher instance is removed in onExit, so adding it once here keeps the
        // two calls matched.
        if (sendEditorView != null && sendEditorView.getEditText() != null) {
            sendEditorView.getEditText().addTextChangedListener(atTextWatcher);
        }
        // Only schedules the panel; the panel is inflated later, at a layout that gives the view a
        // width.
        initGroupVideoPanel();
    }

    /**
     * Touching the title bar closes the soft keyboard; the touch is consumed so it does not reach
     * the views below the bar.
     */
    static boolean handleGroupChatTitleBarTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            hideSoftKeyboard(view);
        }
        // Returning true consumes this event and every later event of the gesture.
        return true;
    }

    /**
     * Touches on the group video panel stay there and never scroll the list under it.
     */
    static boolean handleGroupVideoPanelTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Touching the call bar closes the soft keyboard before going back to the call; the touch is
     * not consumed, so the bar's click still happens.
     */
    static boolean handleGroupChatCallReturnTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            hideSoftKeyboard(view);
        }
        return false;
    }

    private static void hideSoftKeyboard(View view) {
        // getSystemService can return null; then the keyboard is left as it is.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard whichever way it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //=================================================================================
    // Title bar
    //=================================================================================

    /**
     * Back: the keyboard closes, then the chat is left.
     */
    void handleGroupChatBackClick(View view) {
        // Each button debounces under its own key, so a quick second tap on back is dropped
        // without blocking a tap on another button.
        if (Utils.isFastDoubleClick("group_chat_back_click")) {
            return;
        }
        if (sendEditorView != null) {
            Utils.autoCloseKeyboard(getActivity(), sendEditorView.getEditText());
        }
        // The plain way of leaving; a dismissed group exits with the first flag set to true
        // instead.
        delayToExitChat(false, false);
    }

    /**
     * The group's name: the host app may show the group (ChatViewEventListener); otherwise the
     * group settings open.
     */
    void handleGroupChatTitleClick(View view) {
        if (Utils.isFastDoubleClick("group_chat_title_click")) {
            return;
        }
        // Settings open only when notifyChatViewTitleClick returns false, that is when the host
        // app did not take the tap.
        if (!CGSDKClientImpl.getInternalInstance().notifyChatViewTitleClick(true, conversationId, getContext())) {
            openGroupSetting();
        }
    }

    /**
     * Settings: the group settings screen.
     */
    void handleGroupSettingClick(View view) {
        if (Utils.isFastDoubleClick("group_chat_setting_click")) {
            return;
        }
        openGroupSetting();
    }

    /**
     * The bar shown during a call: back to the call screen.
     */
    void handleGroupChatCallReturnClick(View view) {
        if (Utils.isFastDoubleClick("group_chat_call_return_click")) {
            return;
        }
        UILogicHandler uiLogicHandler = CGSDKClientImpl.getInternalInstance().getUiLogicHandler();
        // Both conditions are needed: without a handler nothing can show the call page, and an
        // idle call state means there is no call to return to, so the tap then does nothing.
        if (uiLogicHandler != null && CallState.getInstance().isNotIdle()) {
            uiLogicHandler.showVideoLivingPage(false);
        }
    }

    /**
     * Opens GroupSettingActivity for the group (extra "group_id" is the DuduGroup). Nothing
     * happens while the group is not known yet.
     */
    public void openGroupSetting() {
        // Before loadGroup or enterChat has supplied the group there is nothing to pass to the
        // settings screen, so the tap is ignored.
        if (group == null) {
            return;
        }
        if (sendEditorView != null) {
            Utils.autoCloseKeyboard(getActivity(), sendEditorView.getEditText());
        }
        Intent intent = new Intent(getContext(), GroupSettingActivity.class);
        // The whole DuduGroup goes in the intent as an extra, so the settings screen does not need
        // to look it up again.
        intent.putExtra(GroupSettingActivity.DUDU_GROUP_EXTRA, group);
        getContext().startActivity(intent);
    }

    private void updateCallReturnBar() {
        if (callReturnBar != null) {
            // Recomputed on entering, on resume and on every video change, because the call can
            // start or end while this chat is not in front.
            callReturnBar.setVisibility(CallState.getInstance().isNotIdle() ? VISIBLE : GONE);
        }
    }

    private void showTitle() {
        if (txtTitle == null) {
            return;
        }
        String name = group != null ? group.getShowName() : null;
        // With no group or an empty show name, for example while loading, the title shows the raw
        // conversationId.
        txtTitle.setText(TextUtils.isEmpty(name) ? conversationId : name);
    }

    private Activity getActivity() {
        // Null when the view lives in a context that is not an Activity; openAtSelectPage and
        // openSlideImageChoose then return without starting anything.
        return getContext() instanceof Activity ? (Activity) getContext() : null;
    }

    //=================================================================================
    // The group
    //=================================================================================

    @Override
    protected BaseChatListAdapter createChatListAdapter() {
        // Group chats use the group list adapter; the base class shows the messages through it.
        return GroupChatListAdapter.getInstance_(getContext());
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    protected BaseContact getChatEntity() {
        // Null until the group is known; the base class receives the group here as the chat's
        // entity.
        return group;
    }

    public DuduGroup getGroup() {
        return group;
    }

    /**
     * Opens the chat of this group; group may be null (or another group's), then it is looked up
     * by the id.
     */
    public void enterChat(String groupId, DuduGroup group) {
        // A group whose id differs from groupId is dropped, so a stale object cannot set the wrong
        // title; onEnterChat then loads the group by id.
        if (group != null && TextUtils.equals(groupId, group.getGroupId())) {
            setGroup(group);
        }
        enterChat(groupId);
    }

    @Override
    protected void onEnterChat(String conversationId) {
        // Registered first, so a long press on an avatar can add a mention even while the group is
        // still loading.
        registerAtContactReceiver();
        showTitle();
        // Loading runs only when enterChat was not given a matching group.
        if (group == null) {
            loadGroup(conversationId);
        }
        updateCallReturnBar();
        delayChangePlaceHolder();
        // A group video announced before the chat was opened is asked for again, since it may
        // have ended meanwhile.
        GroupVideoResult known = groupVideoManager.getGroupVideoInformation(conversationId);
        // Asked only when the group is known, a call was announced, and the user is not already in
        // this group's call, whose details come from CallService instead.
        if (group != null && known != null && !isInThisGroupVideo()) {
            groupVideoActions.getGroupVideoRoomInfo(group, known.getRoomId());
        }
        // Starts the periodic send when the chat is opened while the user is already in this
        // group's call.
        checkMyGroupVideo();
    }

    /**
     * Shows the group: title, list rows and the settings of sent messages.
     */
    void setGroup(DuduGroup group) {
        this.group = group;
        // When the adapter does not exist yet, only the field and the title get the group.
        if (chatListAdapter != null) {
            chatListAdapter.setChatEntity(group);
        }
        showTitle();
    }

    /**
     * The group is read from the database; a group not stored yet is asked for through
     * GroupActions (answer in getDuduGroupInfoResp).
     */
    private void loadGroup(final String groupId) {
        // The lookup runs on an IO thread because the cache may read the database; both branches
        // end in getDuduGroupInfoResp, which posts back to the UI thread.
        BackgroundExecutor.execute(() -> {
            // The cache reads the database on a miss.
            DuduGroup stored = groupCacheManager.getDuduGroup(groupId);
            if (stored != null) {
                getDuduGroupInfoResp(stored);
            } else {
                // The server's answer is expected back through getDuduGroupInfoResp, where the id
                // check below applies to it too.
                groupActions.getGroupInfo(groupId);
            }
        }, BackgroundExecutor.ThreadType.IO);
    }

    @Override
    public void getDuduGroupInfoResp(final DuduGroup duduGroup) {
        // Answers for another id are dropped, for example a late reply meant for a chat this view
        // showed before.
        if (duduGroup == null || !TextUtils.equals(duduGroup.getGroupId(), conversationId)) {
            return;
        }
        // Posted because the call can come from the IO thread in loadGroup or from the actions'
        // thread.
        UiThreadExecutor.runTask(() -> {
            // Checked inside the task, since the activity can be destroyed between posting and
            // running.
            if (!isActivityDestroy) {
                setGroup(duduGroup);
                refreshDataSet_();
            }
        });
    }

    @Override
    public void getDuduGroupsResp(DuduGroup[] duduGroups) {
    }

    @Override
    public void getGroupInfoFromServerResult(int result, DuduGroup duduGroup) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupInfoUpdateEvent(GroupInfoUpdateEvent event) {
        // Both events carry a group id; only this chat's id triggers a reload from the cache.
        if (event != null && TextUtils.equals(event.getData(), conversationId)) {
            reloadGroupFromCache();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupRefreshEvent(GroupRefreshEvent event) {
        if (event != null && TextUtils.equals(event.getData(), conversationId)) {
            reloadGroupFromCache();
        }
    }

    private void reloadGroupFromCache() {
        // On a cache miss the group already shown stays, and the list is not refreshed.
        DuduGroup cached = groupCacheManager.getDuduGroup(conversationId);
        if (cached != null) {
            setGroup(cached);
            refreshDataSet_();
        }
    }

    /**
     * The group was dismissed by its owner: its chat closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupDismissEvent(GroupDismissEvent event) {
        // The event's data is cast to a String id and compared with this chat's id.
        if (event != null && TextUtils.equals((String) event.getData(), conversationId)) {
            delayToExitChat(true, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The call may have started or ended while the screen was paused, so the call bar and the
        // periodic send are checked again.
        updateCallReturnBar();
        checkMyGroupVideo();
    }

    @Override
    public void onExit() {
        // Work that listens or posts (receiver, periodic send, layout wait, member listener) is
        // stopped before the preview and presentation end, and the base teardown comes last.
        unregisterAtContactReceiver();
        stopSendMyVideoInfoPeriod();
        removeGroupVideoPanelLayoutListener();
        groupVideoContactsHandler.removeListener(this);
        stopGroupVideoPreview();
        endPresentation();
        if (sendEditorView != null && sendEditorView.getEditText() != null) {
            sendEditorView.getEditText().removeTextChangedListener(atTextWatcher);
        }
        super.onExit();
    }

    //=================================================================================
    // @-mentions
    //=================================================================================

    /**
     * An "@" typed (one character added) where the editor says a mention starts opens the member
     * chooser.
     */
    private final TextWatcher atTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count - before == 1 means one character was added in total: typing "@" gives count 1
            // and before 0; a paste of three characters (3 - 0) or replacing one character (1 - 1
            // = 0) is skipped. start + count is the cursor position just after the new character.
            if (count - before == 1 && sendEditorView != null
                    && sendEditorView.needShowAtSelectPage(s.toString(), start + count)) {
                // The result of this request code is not handled in this class's onActivityResult,
                // so it goes on to the base class.
                openAtSelectPage(ReqCode.CHOOSE_AT_CONTACTS);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Opens GroupContactsAtSelectionActivity for the members of the group; the picked contacts
     * ("selected_contacts") come back through onActivityResult with this request code.
     */
    void openAtSelectPage(int requestCode) {
        Activity activity = getActivity();
        // Also refuses while the activity is being destroyed, so no screen is started from a chat
        // that is closing.
        if (activity == null || group == null || isActivityDestroy) {
            return;
        }
        Intent intent = new Intent(activity, GroupContactsAtSelectionActivity.class);
        intent.putExtra(GroupContactsAtSelectionActivity.DUDU_GROUP_EXTRA, group);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Members picked for a mention (1002) go to the editor; members picked for the group video
     * invitation (1005) are invited.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These two codes are handled here and never reach the base class; every other code, the
        // mention pick included, goes to super.
        if (requestCode == ReqCode.REQUEST_CODE_SEND_GROUP_VIDEO_TO_OTHERS) {
            onAtContactsSelectedForInvite(resultCode, data);
            return;
        }
        if (requestCode == ReqCode.PPT_SELECT_IMG) {
            if (resultCode == Activity.RESULT_OK && data != null && presentationView != null) {
                // "all_path" holds the paths of the images picked in ImageChooseActivity.
                presentationView.addSlideImages(data.getStringArrayExtra("all_path"));
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Listens on the LocalBroadcastManager for ACTION_AT_CONTACT between onEnterChat and onExit;
     * the contact comes as the serializable extra "dudu_contact".
     */
    private final BroadcastReceiver atContactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DuduContact contact = (DuduContact) intent.getSerializableExtra("dudu_contact");
            // Broadcasts without a contact, without an editor or after destruction are ignored.
            if (contact != null && sendEditorView != null && !isActivityDestroy) {
                sendEditorView.atOneContact(contact);
            }
        }
    };

    private void registerAtContactReceiver() {
        if (!atReceiverRegistered) {
            // Local broadcasts stay inside the app process, so only the app's own avatar long
            // press can reach this receiver.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(atContactReceiver, new IntentFilter(ACTION_AT_CONTACT));
            atReceiverRegistered = true;
        }
    }

    private void unregisterAtContactReceiver() {
        if (atReceiverRegistered) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(atContactReceiver);
            atReceiverRegistered = false;
        }
    }

    /**
     * The editor's hint tells how to mention a member, or that the group's video call is on. Set a
     * moment later, once the editor has put the draft back.
     */
    public void delayChangePlaceHolder() {
        UiThreadExecutor.runTask(ChangePlaceHolderRunnable.lambdaFactory$(this), 300);
    }

    /**
     * The hint is chosen anew each time from groupVideoManager, so a call that starts or ends
     * switches it on the next notifyVideoChanged.
     */
    void delayChangePlaceHolder_() {
        if (isActivityDestroy || sendEditorView == null) {
            return;
        }
        EditText editText = sendEditorView.getEditText();
        if (editText != null) {
            editText.setHint(groupVideoManager.hasGroupVideo(conversationId)
                    ? R.string.solrofen_group_chat_input_hint_video : R.string.solrofen_group_chat_input_hint);
        }
    }

    //=================================================================================
    // Group video panel
    //=================================================================================

    /**
     * The panel is set up once the view has been laid out and its place has a size.
     */
    void initGroupVideoPanel() {
        // The listener field also marks that the wait has begun, so a second afterViews adds no
        // second listener.
        if (groupVideoPanelContainer != null && groupVideoPanelLayoutListener == null) {
            groupVideoPanelLayoutListener = InitGroupVideoPanelLayoutListener.lambdaFactory$(this);
            getViewTreeObserver().addOnGlobalLayoutListener(groupVideoPanelLayoutListener);
        }
    }

    void inflateGroupVideoPanelOnLayout() {
        // A global layout happens many times; while the width is still 0 the listener stays
        // registered and this call just returns.
        if (getWidth() <= 0) {
            return;
        }
        // Removed before any work, so the panel is inflated at most once even when layout happens
        // again during the inflation.
        removeGroupVideoPanelLayoutListener();
        if (isActivityDestroy) {
            return;
        }
        // The panel is inflated into its container from the chat layout, and every panel view
        // below is looked up inside it.
        inflate(getContext(), R.layout.solrofen_view_group_video_panel, (ViewGroup) groupVideoPanelContainer);
        groupVideoPreviewContainer = (ViewGroup) groupVideoPanelContainer.findViewById(R.id.group_video_preview_container);
        presentationContainer = (ViewGroup) groupVideoPanelContainer.findViewById(R.id.group_video_presentation_container);
        txtGroupVideoMembers = (TextView) groupVideoPanelContainer.findViewById(R.id.txt_group_video_members);
        groupVideoWatcherList = (RecyclerView) groupVideoPanelContainer.findViewById(R.id.list_group_video_watchers);
        groupVideoApplyBar = groupVideoPanelContainer.findViewById(R.id.layout_group_video_apply);
        txtGroupVideoApply = (TextView) groupVideoPanelContainer.findViewById(R.id.txt_group_video_apply);
        btnGroupVideoJoin = groupVideoPanelContainer.findViewById(R.id.btn_group_video_join);
        btnGroupVideoWatch = groupVideoPanelContainer.findViewById(R.id.btn_group_video_watch);
        btnGroupVideoHangup = groupVideoPanelContainer.findViewById(R.id.btn_group_video_hangup);
        btnGroupVideoCamera = groupVideoPanelContainer.findViewById(R.id.btn_group_video_camera);
        btnGroupVideoInvite = groupVideoPanelContainer.findViewById(R.id.btn_group_video_invite);
        btnGroupVideoScene = groupVideoPanelContainer.findViewById(R.id.btn_group_video_scene);
        // The panel's button listeners are bound here and not in onViewChanged, because these
        // buttons exist only after this inflate.
        btnGroupVideoJoin.setOnClickListener(GroupVideoJoinClickListener.lambdaFactory$(this));
        btnGroupVideoWatch.setOnClickListener(GroupVideoWatchClickListener.lambdaFactory$(this));
        btnGroupVideoHangup.setOnClickListener(GroupVideoHangupClickListener.lambdaFactory$(this));
        btnGroupVideoCamera.setOnClickListener(GroupVideoCameraClickListener.lambdaFactory$(this));
        btnGroupVideoInvite.setOnClickListener(GroupVideoInviteClickListener.lambdaFactory$(this));
        btnGroupVideoScene.setOnClickListener(GroupVideoSceneClickListener.lambdaFactory$(this));
        // Accepting a request is a lambda on this view; acceptGroupVideoApply debounces it and
        // reads the stored user id.
        groupVideoPanelContainer.findViewById(R.id.btn_group_video_apply_accept).setOnClickListener(v -> acceptGroupVideoApply());
        groupVideoWatcherAdapter = GroupVideoWatcherAdapter.getInstance_(getContext());
        // The adapter reports its member count; 3, for example, fills the members line with
        // solrofen_group_video_members formatted with 3.
        groupVideoWatcherAdapter.setWatcherCountCallback(count -> txtGroupVideoMembers.setText(
                getResources().getString(R.string.solrofen_group_video_members, count)));
        groupVideoWatcherList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        groupVideoWatcherList.setAdapter(groupVideoWatcherAdapter);
        // Watcher changes are heard only once the panel exists; onExit removes this listener
        // again.
        groupVideoContactsHandler.addListener(this);
        // First refresh of the new panel with what is already known about the call.
        notifyVideoChanged();
    }

    /**
     * The panel shows while the group has a video call: the videos and the members while the user
     * is in it, join and watch while not.
     */
    private void updateGroupVideoPanel() {
        // Without an adapter the panel is not inflated yet; inflateGroupVideoPanelOnLayout calls
        // notifyVideoChanged once it is.
        if (groupVideoWatcherAdapter == null) {
            return;
        }
        boolean inCall = isInThisGroupVideo();
        // When the user is in this group's call but no announcement was stored, CallService's
        // details are stored, so later lookups by this group's id find a result.
        if (inCall && groupVideoManager.getGroupVideoInformation(conversationId) == null) {
            // the call the user is in is this group's known call (the member rows read it)
            groupVideoManager.addOneGroupVideoInformation(conversationId, CallService.getInstance().getGroupVideoInfo());
        }
        // Visible when the user is in the call or a call is known; a call announced but not
        // joined, for example, shows the panel with join and watch only.
        groupVideoPanelContainer.setVisibility(inCall || groupVideoManager.hasGroupVideo(conversationId) ? VISIBLE : GONE);
        // Join and watch need a known call and an idle call state, so they stay hidden while the
        // user is in any call, this one included.
        boolean canJoin = canJoinGroupVideo();
        btnGroupVideoJoin.setVisibility(canJoin ? VISIBLE : GONE);
        btnGroupVideoWatch.setVisibility(canJoin ? VISIBLE : GONE);
        btnGroupVideoHangup.setVisibility(inCall ? VISIBLE : GONE);
        btnGroupVideoCamera.setVisibility(inCall ? VISIBLE : GONE);
        btnGroupVideoInvite.setVisibility(inCall ? VISIBLE : GONE);
        btnGroupVideoScene.setVisibility(inCall ? VISIBLE : GONE);
        groupVideoPreviewContainer.setVisibility(inCall ? VISIBLE : GONE);
        List<DuduGroupContact> watchers = inCall ? groupVideoContactsHandler.getAllWatchers(conversationId) : null;
        // Outside the call the list gets an empty list, so the members of an earlier call are not
        // left on screen.
        groupVideoWatcherAdapter.addAll(watchers != null ? watchers : new java.util.ArrayList<>());
        if (inCall) {
            startGroupVideoPreview();
        } else {
            stopGroupVideoPreview();
            // Leaving the call drops a pending request to go on camera, so the apply bar is hidden
            // below.
            groupVideoApplyUserId = null;
        }
        // Set last, so the clearing just above is reflected.
        groupVideoApplyBar.setVisibility(groupVideoApplyUserId != null ? VISIBLE : GONE);
    }

    /**
     * The members' videos: a GroupVideoPreview on a surface of its own in the panel; it follows
     * the call's actors itself.
     */
    private void startGroupVideoPreview() {
        if (groupVideoPreview != null) {
            return;
        }
        // Each start builds a fresh GLSurfaceView and renderer; the preview is handed the
        // container to place the surface in.
        GLSurfaceView surfaceView = new GLSurfaceView(getContext());
        GLBaseRenderer renderer = new GLBaseRenderer(surfaceView, null, false);
        groupVideoPreview = GroupVideoPreview.getInstance_(getContext());
        groupVideoPreview.showPreview(groupVideoPreviewContainer, renderer, surfaceView);
    }

    private void stopGroupVideoPreview() {
        if (groupVideoPreview != null) {
            // The preview is ended before its views are removed, and removeAllViews drops the
            // surface, so the next start adds a new one.
            groupVideoPreview.end();
            groupVideoPreview = null;
            groupVideoPreviewContainer.removeAllViews();
        }
    }

    public IGroupVideoPreview getGroupVideoPreview() {
        return groupVideoPreview;
    }

    @Override
    public void addOneActor(MemberInfo memberInfo) {
    }

    @Override
    public void removeOneActor(MemberInfo memberInfo) {
    }

    /**
     * Someone came into (or went out of) a group video call; this group's brings the panel up to
     * date.
     */
    @Override
    public void addOneWatcher(DuduGroupContact contact) {
        // Changes in another group's call are ignored; a member joining and a member leaving both
        // just refresh the panel.
        if (contact != null && TextUtils.equals(contact.getGroupId(), conversationId)) {
            notifyVideoChanged();
        }
    }

    @Override
    public void removeOneWatcher(DuduGroupContact contact) {
        // Leaving is handled like joining, since both only trigger a refresh.
        addOneWatcher(contact);
    }

    /**
     * A member asks the user, who started this group's call, to go on camera: the panel shows the
     * request with a button to accept it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupVideoActorApplyEvent(GroupVideoActorApplyEvent event) {
        // A request that arrives before the panel exists (apply bar still null) is not kept.
        if (event == null || !TextUtils.equals(event.getGroupId(), conversationId) || groupVideoApplyBar == null
                || isActivityDestroy) {
            return;
        }
        groupVideoApplyUserId = event.getUserId();
        // The name comes from the contact cache, with the raw user id as fallback when the contact
        // is not cached.
        DuduContact contact = ContactCacheManager.getInstance_(getContext()).getDuduContact(groupVideoApplyUserId);
        String name = contact != null ? contact.getShowName() : groupVideoApplyUserId;
        txtGroupVideoApply.setText(getResources().getString(R.string.solrofen_group_request_join_as_actor, name));
        groupVideoApplyBar.setVisibility(VISIBLE);
    }

    void acceptGroupVideoApply() {
        // Copied before the network call, because groupVideoApplyUserId can change while the
        // request runs.
        final String userId = groupVideoApplyUserId;
        if (Utils.isFastDoubleClick("group_chat_video_apply_accept_click") || userId == null) {
            return;
        }
        final String groupId = conversationId;
        BackgroundExecutor.execute(() -> {
            // Runs on a network thread; the answer code is read back on the UI thread below.
            int code = CGSDKClientImpl.getInstance().approveGroupVideoJoinApply(groupId, userId);
            UiThreadExecutor.runTask(() -> {
                if (isActivityDestroy) {
                    return;
                }
                // 2000 is the code the class treats as success throughout; any other code shows
                // the failure tip and keeps the bar.
                if (code == 2000) {
                    // The bar is cleared only if it still shows the same member, so a newer
                    // request that arrived meanwhile stays on screen.
                    if (TextUtils.equals(userId, groupVideoApplyUserId)) {
                        groupVideoApplyUserId = null;
                    }
                    notifyVideoChanged();
                } else {
                    app.toast(R.string.solrofen_group_video_apply_fail);
                }
            });
        }, BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * The user's group video call is living: the panel shows it. The call queue waits for this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupVideoLivingEvent(GroupVideoLivingEvent event) {
        // The finally block releases the call queue even if the refresh throws, since the queue
        // waits for this task before going on.
        try {
            notifyVideoChanged();
        } finally {
            CallEventQueue.getInstance().lastSyncTaskOver("groupVideoLivingUI");
        }
    }

    /**
     * The answer to joining or watching; a failure is told. The call queue waits for this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupVideoJoinEvent(GroupVideoJoinEvent event) {
        try {
            // A status other than 2000 shows the failure tip; the panel refreshes in either case.
            if (event != null && event.getStatus() != 2000 && !isActivityDestroy) {
                app.toast(R.string.solrofen_group_video_join_fail);
            }
            notifyVideoChanged();
        } finally {
            CallEventQueue.getInstance().lastSyncTaskOver("groupVideoJoinResultUI");
        }
    }

    /**
     * The call was ended from the other side while living. The call queue waits for this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupVideoHungupFromLivingEvent(GroupVideoHungupFromLivingEvent event) {
        try {
            notifyVideoChanged();
        } finally {
            CallEventQueue.getInstance().lastSyncTaskOver("groupVideoHungupFromLivingUI");
        }
    }

    /**
     * The group video call could not be started. The call queue waits for this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupVideoCreateFailEvent(GroupVideoCreateFailEvent event) {
        try {
            // Only this chat shows the tip, but every instance releases the queue task in the
            // finally block.
            if (event != null && TextUtils.equals(event.getGroupId(), conversationId) && !isActivityDestroy) {
                app.toast(R.string.solrofen_group_video_create_fail);
            }
        } finally {
            CallEventQueue.getInstance().lastSyncTaskOver("groupVideoCreateFailUI");
        }
    }

    private void removeGroupVideoPanelLayoutListener() {
        if (groupVideoPanelLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(groupVideoPanelLayoutListener);
            groupVideoPanelLayoutListener = null;
        }
    }

    /**
     * Panel button: join the group's running video call with the camera on.
     */
    void handleGroupVideoJoinClick(View view) {
        // canJoinGroupVideo is checked again at tap time, because the state can change after the
        // buttons were shown.
        if (Utils.isFastDoubleClick("group_chat_video_join_click") || !canJoinGroupVideo()) {
            return;
        }
        // Playing voice and video messages stop before the call begins.
        delayStopVideoAudio();
        final String groupId = conversationId;
        // The request runs on a network thread; its result is not read here, and the panel follows
        // the later events.
        BackgroundExecutor.execute(() -> CGSDKClientImpl.getInstance().joinGroupVideo(groupId), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Panel button: watch the group's running video call without a camera.
     */
    void handleGroupVideoWatchClick(View view) {
        if (Utils.isFastDoubleClick("group_chat_video_watch_click") || !canJoinGroupVideo()) {
            return;
        }
        delayStopVideoAudio();
        final String groupId = conversationId;
        BackgroundExecutor.execute(() -> CGSDKClientImpl.getInstance().watchGroupVideo(groupId), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Panel button: leave the group video call of this group.
     */
    void handleGroupVideoHangupClick(View view) {
        if (Utils.isFastDoubleClick("group_chat_video_hangup_click") || !isInThisGroupVideo()) {
            return;
        }
        // Unlike join and watch, hangup runs on the UI thread; the refresh is then posted.
        CGSDKClientImpl.getInstance().hangupGroupVideo();
        notifyVideoChanged();
    }

    /**
     * Panel button: the user's camera in the group video call goes off or on, and the other
     * members are told.
     */
    void handleGroupVideoCameraClick(View view) {
        if (Utils.isFastDoubleClick("group_chat_video_camera_click") || !isInThisGroupVideo()) {
            return;
        }
        ICallService callService = CallService.getInstance();
        // The current camera state decides the toggle: an open camera is closed and the broadcast
        // says pause true; a closed one is opened and the broadcast says false.
        boolean pause = CallState.getInstance().isMyCameraOpen();
        if (pause) {
            callService.closeCamera(false);
        } else {
            callService.openCamera();
        }
        GroupVideoResult result = getGroupVideoResult();
        // The room id is null when no call result is known.
        groupVideoActions.broadcastVideoPauseToVideoGroup(conversationId, result != null ? result.getRoomId() : null, pause);
    }

    /**
     * Panel button: pick members to invite to the group video call.
     */
    void handleGroupVideoInviteClick(View view) {
        if (Utils.isFastDoubleClick("group_chat_video_invite_click")) {
            return;
        }
        openAtSelectPage(ReqCode.REQUEST_CODE_SEND_GROUP_VIDEO_TO_OTHERS);
    }

    /**
     * Panel button: start or stop a presentation in the group video call.
     */
    void handleGroupVideoSceneClick(View view) {
        if (Utils.isFastDoubleClick("group_chat_video_scene_click")) {
            return;
        }
        // The argument is ignored by onPrepareScene, which only checks whether the user's scene is
        // running.
        onPrepareScene(1);
    }

    private boolean canJoinGroupVideo() {
        return groupVideoManager.hasGroupVideo(conversationId) && CallState.getInstance().isIdle();
    }

    /**
     * True while the user is in the living video call of this group.
     */
    boolean isInThisGroupVideo() {
        ICallService callService = CallService.getInstance();
        // All three must hold: a call service exists, the status is GroupLiving, and the calling
        // group is this chat; a living call of another group gives false.
        return callService != null && CallState.getInstance().isStatus(CallState.Status.GroupLiving)
                && TextUtils.equals(callService.getCallingGroupId(), conversationId);
    }

    /**
     * The video call of this group: the one the user is in, else the one last announced.
     */
    GroupVideoResult getGroupVideoResult() {
        // While the user is in the call, CallService's details are preferred; otherwise the
        // announced result is returned, which may be null.
        if (isInThisGroupVideo() && CallService.getInstance().getGroupVideoInfo() != null) {
            return CallService.getInstance().getGroupVideoInfo();
        }
        return groupVideoManager.getGroupVideoInformation(conversationId);
    }

    /**
     * Members picked for the group video invitation are mentioned in one group message asking
     * them to join.
     */
    public void onAtContactsSelectedForInvite(int resultCode, Intent data) {
        // A cancelled pick, no data, or no editor sends nothing.
        if (resultCode != Activity.RESULT_OK || data == null || sendEditorView == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<DuduContact> contacts = (List<DuduContact>) data.getSerializableExtra("selected_contacts");
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        // One message is built: each contact's at-tag XML followed by a space, then the invite
        // text; two picks, for example, give tag, space, tag, space, invite text.
        StringBuffer buffer = new StringBuffer();
        FuncList.from(contacts).iterate(InviteContactAction.lambdaFactory$(buffer));
        buffer.append(getContext().getString(R.string.solrofen_group_video_invite_text));
        sendEditorView.sendTextMessage(buffer.toString());
    }

    /**
     * Adds the at-tag of one invited member, followed by a space.
     */
    static void appendInviteContactAtTag(StringBuffer buffer, DuduContact contact) {
        // Null entries in the picked list are skipped.
        if (contact != null) {
            buffer.append(new TagAt().setContact(contact).getXml()).append(' ');
        }
    }

    /**
     * A group video system notice (0 created, 4 finished). The notice queue waits for this
     * handling, so it is released whatever the group.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupCallCommand(GroupCallCommand command) {
        try {
            // Commands for other groups, or arriving after destruction, change nothing here.
            if (command != null && TextUtils.equals(command.getGroupId(), conversationId) && !isActivityDestroy) {
                if (command.getCommandType() == GROUP_VIDEO_COMMAND_CREATED) {
                    notifyVideoChanged();
                } else if (command.getCommandType() == GROUP_VIDEO_COMMAND_FINISHED) {
                    VideoSceneInfo scene = CallState.getInstance().getVideoSceneInfo();
                    // Only the user's scene in this group's call is stopped; a scene in another
                    // group stays.
                    if (scene != null && TextUtils.equals(scene.getGroupId(), conversationId)) {
                        // Our presentation ends with the call, without a failure tip.
                        stopScene(false);
                    }
                    notifyVideoChanged();
                    showGroupVideoFinishTips();
                }
            }
        } finally {
            // Released for every command, whatever the group and even after destruction, because
            // the notice queue waits on this task.
            CallEventQueue.getInstance().lastSyncTaskOver(GROUP_VIDEO_SYS_COMMAND_TASK);
        }
    }

    /**
     * New information about a group video call; it is kept when it belongs to this group's call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupVideoResultEvent(GroupVideoResultEvent event) {
        GroupVideoResult result = event != null ? event.getData() : null;
        // Results without a room id are ignored, since rooms are matched by id below.
        if (result == null || TextUtils.isEmpty(result.getRoomId())) {
            return;
        }
        GroupVideoResult known = groupVideoManager.getGroupVideoInformation(conversationId);
        // Stored only when the user is in this group's call or the room matches the one known for
        // this group; a room that merely carries another id leaves this chat unchanged.
        if (isInThisGroupVideo() || (known != null && TextUtils.equals(known.getRoomId(), result.getRoomId()))) {
            groupVideoManager.addOneGroupVideoInformation(conversationId, result);
            notifyVideoChanged();
        }
    }

    /**
     * Answer of GroupVideoActions.getGroupVideoRoomInfo: with 2000 the group's call is known to
     * be running (a result) or over (none); other codes leave what is known.
     */
    @Override
    public void getGroupVideoInfoResp(DuduGroup duduGroup, GroupVideoResult groupVideo, int isForgeRefresh) {
        // The handling is posted to the UI thread, so the callback may come from any thread;
        // isForgeRefresh arrives as resultCode in applyGroupVideoInfoResp.
        UiThreadExecutor.runTask(GroupVideoInfoRespRunnable.lambdaFactory$(this, duduGroup, groupVideo, isForgeRefresh));
    }

    void applyGroupVideoInfoResp(DuduGroup duduGroup, GroupVideoResult groupVideo, int resultCode) {
        if (isActivityDestroy || duduGroup == null || !TextUtils.equals(duduGroup.getGroupId(), conversationId)) {
            return;
        }
        // Other codes keep what is stored, so a failed query does not hide a running call.
        if (resultCode != 2000) {
            return;
        }
        // A result with an empty room id counts as no call: a 2000 answer with an empty room id
        // removes the stored call.
        if (groupVideo != null && !TextUtils.isEmpty(groupVideo.getRoomId())) {
            groupVideoManager.addOneGroupVideoInformation(conversationId, groupVideo);
        } else {
            groupVideoManager.removeOneGroupVideoInformation(conversationId);
        }
        notifyVideoChanged();
    }

    @Override
    public void createGroupVideoResp(int result, CreateGroupVideoResult resultMap) {
        // The success branch updates the manager on the calling thread and posts its refresh
        // through notifyVideoChanged; only the failure toast needs an explicit post.
        if (result == 2000 && resultMap != null && resultMap.getGroupVideoResult() != null) {
            groupVideoManager.addOneGroupVideoInformation(conversationId, resultMap.getGroupVideoResult());
            notifyVideoChanged();
        } else {
            UiThreadExecutor.runTask(() -> {
                if (!isActivityDestroy) {
                    app.toast(R.string.solrofen_group_video_create_fail);
                }
            });
        }
    }

    @Override
    public void changeContactRoleResp(GroupVideoResult groupVideo, int isForgeRefresh, int status) {
        if (isForgeRefresh == 2000) {
            notifyVideoChanged();
        }
    }

    @Override
    public void changeContactRoleResp(GroupVideoResult groupVideo, int contactID, int status, int userID) {
        notifyVideoChanged();
    }

    /**
     * What is known about the group's video call changed: the views showing it are brought up to
     * date on the UI thread.
     */
    public void notifyVideoChanged() {
        // Every event and callback ends here; posting lets callers use any thread, and each call
        // becomes its own refresh pass.
        UiThreadExecutor.runTask(NotifyVideoChangedRunnable.lambdaFactory$(this));
    }

    void notifyVideoChanged_() {
        if (isActivityDestroy) {
            return;
        }
        // Panel first, then the hint, the call bar and the presentation, and last the periodic
        // send, which starts once the user is in this group's call.
        updateGroupVideoPanel();
        delayChangePlaceHolder();
        updateCallReturnBar();
        updateSceneView();
        checkMyGroupVideo();
    }

    /**
     * The user's own video state goes to the other members while the user is in this group's
     * call; playing voice and video messages stop when the call starts.
     */
    private void checkMyGroupVideo() {
        // sendingMyVideoInfo keeps a second loop from starting while one is scheduled.
        if (!isActivityDestroy && isInThisGroupVideo() && !sendingMyVideoInfo) {
            delayStopVideoAudio();
            sendMyVideoInfoPeriod();
        }
    }

    public void sendMyVideoInfoPeriod() {
        // Set before posting, so a checkMyGroupVideo that runs before the first send does not
        // start another loop.
        sendingMyVideoInfo = true;
        // A delay of 0 makes the first send happen on the next pass of the UI loop.
        UiThreadExecutor.runTask(SEND_MY_VIDEO_INFO_TASK, SendMyVideoInfoPeriodRunnable.lambdaFactory$(this), 0);
    }

    /**
     * Sends the state once and again after a period, as long as the user stays in the call.
     */
    void sendMyVideoInfoPeriod_() {
        // The loop ends by not posting itself again, and clears the flag so a later join can
        // restart it.
        if (isActivityDestroy || !isInThisGroupVideo()) {
            sendingMyVideoInfo = false;
            return;
        }
        GroupVideoResult result = getGroupVideoResult();
        groupVideoActions.sendMyVideoInfoToVideoGroup(conversationId, result != null ? result.getRoomId() : null,
                CallState.getInstance().isMyCameraOpen());
        // Posted again under the same tag every 5000 ms; a 30 s stay sends about seven times (at
        // 0, 5, 10, 15, 20, 25 and 30 s).
        UiThreadExecutor.runTask(SEND_MY_VIDEO_INFO_TASK, SendMyVideoInfoPeriodRunnable.lambdaFactory$(this), SEND_MY_VIDEO_INFO_PERIOD);
    }

    private void stopSendMyVideoInfoPeriod() {
        // Cancels any pending run by its tag, then clears the flag, so no send is left pending
        // after onExit.
        UiThreadExecutor.cancelAll(SEND_MY_VIDEO_INFO_TASK);
        sendingMyVideoInfo = false;
    }

    /**
     * Voice and video messages stop playing a moment later, so they do not sound over the call.
     */
    public void delayStopVideoAudio() {
        UiThreadExecutor.runTask(StopVideoAudioRunnable.lambdaFactory$(this), 200);
    }

    void delayStopVideoAudio_() {
        // Voice stops only when something is playing; video messages are stopped in any case.
        if (audioMessagePlayUtils.isPlaying()) {
            audioMessagePlayUtils.stopPlay();
        }
        stopAllPlayingVideo(true);
    }

    public void showGroupVideoFinishTips() {
        UiThreadExecutor.runTask(ShowGroupVideoFinishTipsRunnable.lambdaFactory$(this));
    }

    void showGroupVideoFinishTips_() {
        if (!isActivityDestroy) {
            app.toast(R.string.solrofen_group_video_finish_tip);
        }
    }

    //=================================================================================
    // Praise messages of the group video
    //=================================================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onNewMessageEvent(NewMessageEvent event) {
        if (event == null || event.getData() == null || event.getData().getMessages() == null) {
            return;
        }
        for (DuduMessage message : event.getData().getMessages()) {
            // Messages of other conversations are skipped; this chat lists only its own.
            if (message == null || !TextUtils.equals(conversationId, message.getConversationId())) {
                continue;
            }
            // Praise messages are added through a posted task; every other message is added at
            // once and also goes to a running presentation's danmaku.
            if (MessageType.GROUP_VIDEO_PRAISE.equals(message.getMsgType())) {
                handlePraiseMessage(message);
            } else {
                addOneMessage(message);
                if (presentationView != null) {
                    presentationView.asyncAddOneDanmakuMsg(message);
                }
            }
        }
    }

    public void handlePraiseMessage(DuduMessage message) {
        UiThreadExecutor.runTask(HandlePraiseMessageRunnable.lambdaFactory$(this, message));
    }

    /**
     * A like or dislike in the group video is listed.
     */
    void addPraiseMessageOnUiThread(DuduMessage message) {
        addOneMessage(message);
    }

    //=================================================================================
    // Presentation scene in the group video call
    //=================================================================================

    /**
     * The editor's presentation button: a running scene is stopped, otherwise one is created.
     */
    @Override
    public void onPrepareScene(int roomId) {
        // The test reads the user's scene from CallState, whatever group that scene belongs to.
        if (CallState.getInstance().getVideoSceneInfo() != null) {
            stopScene(true);
        } else {
            createScene();
        }
    }

    public void createScene() {
        // The group and the call result are read now on the UI thread and passed to the network
        // thread, so changes after the tap do not affect this request.
        BackgroundExecutor.execute(CreateSceneOnBackgroundRunnable.lambdaFactory$(this, group, getGroupVideoResult()),
                BackgroundExecutor.ThreadType.NETWORK);
    }

    void runCreateGroupSceneOnBackground(DuduGroup group, GroupVideoResult groupVideoResult) {
        createSceneOnBackground(group, groupVideoResult);
    }

    /**
     * A scene is asked for only while the user is in this group's call; otherwise the result is
     * null, which counts as a failure.
     */
    void createSceneOnBackground(DuduGroup group, GroupVideoResult groupVideoResult) {
        VideoSceneInfo videoSceneInfo = null;
        // All conditions must hold; a call announced but not joined, for example, fails
        // isInThisGroupVideo, and null is passed on.
        if (group != null && groupVideoResult != null && !TextUtils.isEmpty(groupVideoResult.getRoomId())
                && isInThisGroupVideo()) {
            videoSceneInfo = sceneActions.createNewScene(CallService.getInstance().getSceneRegion(),
                    groupVideoResult.getRoomId(), group.getGroupId(), 1);
        }
        // Called on the network thread with the scene or null, so success and failure reach the
        // same handling.
        processCreateSceneResult(videoSceneInfo);
    }

    /**
     * Stops the user's scene; showFailTip tells whether a failure is shown.
     */
    public void stopScene(boolean showFailTip) {
        // As in createScene, the group and the result are taken on the UI thread before the
        // network call.
        BackgroundExecutor.execute(StopSceneOnBackgroundRunnable.lambdaFactory$(this, group, getGroupVideoResult(), showFailTip),
                BackgroundExecutor.ThreadType.NETWORK);
    }

    void runStopGroupSceneOnBackground(DuduGroup group, GroupVideoResult groupVideoResult, boolean showFailTip) {
        stopSceneOnBackground(group, groupVideoResult, showFailTip);
    }

    void stopSceneOnBackground(DuduGroup group, GroupVideoResult groupVideoResult, boolean showFailTip) {
        boolean result = false;
        VideoSceneInfo videoSceneInfo = CallState.getInstance().getVideoSceneInfo();
        if (group != null && videoSceneInfo != null && CallService.getInstance() != null) {
            // The room id comes from the call result, or from the scene itself when no result is
            // known.
            String roomId = groupVideoResult != null ? groupVideoResult.getRoomId() : videoSceneInfo.getRoomId();
            result = sceneActions.stopScene(CallService.getInstance().getSceneRegion(), roomId, videoSceneInfo, group.getGroupId());
        }
        // Always reports back: false when no group, no scene or no call service was there.
        processStopSceneResult(result, showFailTip);
    }

    public void processStopSceneResult(boolean result, boolean showFailTip) {
        UiThreadExecutor.runTask(ProcessStopSceneResultRunnable.lambdaFactory$(this, result, showFailTip));
    }

    void applyGroupSceneStopResult(boolean result, boolean showFailTip) {
        if (result) {
            // On success both the user's scene and the scene stored for this group are cleared; on
            // failure both stay, so the presentation keeps showing.
            CallState.getInstance().setVideoSceneInfo(null);
            groupVideoManager.removeOneGroupCallSceneInformation(conversationId);
        } else if (showFailTip && !isActivityDestroy) {
            app.toast(R.string.solrofen_chat_scene_stop_fail);
        }
        // The presentation is refreshed in both cases.
        updateSceneView();
    }

    //=================================================================================
    // The presentation view of the scene in the group's call
    //=================================================================================

    @Override
    public void updateSceneView() {
        super.updateSceneView();
        // Posted so the presentation change comes after the base class's own update.
        UiThreadExecutor.runTask(this::updatePresentationView);
    }

    /**
     * A scene of another member's in this group's call started or ended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallSceneInfo(CallSceneInfo event) {
        // Only scenes of this group refresh the view.
        if (event != null && event.getVideoSceneInfo() != null
                && TextUtils.equals(event.getVideoSceneInfo().getGroupId(), conversationId)) {
            updateSceneView();
        }
    }

    /**
     * While the user is in this group's call and a scene runs in it (the user's own, or a
     * member's), the presentation view shows it in the panel.
     */
    void updatePresentationView() {
        if (presentationContainer == null || isActivityDestroy) {
            return;
        }
        VideoSceneInfo mine = CallState.getInstance().getVideoSceneInfo();
        // The user's own scene counts only when it belongs to this group; otherwise the member's
        // scene stored for this group is used.
        boolean isMine = mine != null && TextUtils.equals(mine.getGroupId(), conversationId);
        VideoSceneInfo scene = isMine ? mine : groupVideoManager.getGroupCallSceneInformation(conversationId);
        // Outside this group's call nothing is shown, even when a scene is known.
        if (!isInThisGroupVideo() || scene == null) {
            endPresentation();
            return;
        }
        // The same scene id keeps the running view; a different scene replaces it.
        if (presentationView != null && TextUtils.equals(presentationView.getSceneInfo().getSceneId(), scene.getSceneId())) {
            return;
        }
        // The old view ends before the new one is built, so the container holds at most one
        // presentation.
        endPresentation();
        presentationView = BaseChatPresentationView.build(getContext());
        presentationView.setPresentationListener(new BaseChatPresentationView.PresentationListener() {
            @Override
            public void onAddSlides() {
                openSlideImageChoose();
            }

            @Override
            public void onStopPresentation() {
                if (!Utils.isFastDoubleClick("group_chat_presentation_stop_click")) {
                    stopScene(true);
                }
            }
        });
        // The view fills the container, which is made visible before the presentation starts.
        presentationContainer.addView(presentationView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        presentationContainer.setVisibility(VISIBLE);
        // isMine tells the view whether the user is the presenter; it starts only after being
        // added to the container.
        presentationView.start(conversationId, scene, isMine);
    }

    private void endPresentation() {
        if (presentationView != null) {
            // Ended before it is removed, then the container hides until the next presentation.
            presentationView.end();
            presentationContainer.removeView(presentationView);
            presentationContainer.setVisibility(GONE);
            presentationView = null;
        }
    }

    public BaseChatPresentationView getPresentationView() {
        return presentationView;
    }

    /**
     * The presenter picks the images to show (ImageChooseActivity, several at once); they come
     * back to onActivityResult.
     */
    void openSlideImageChoose() {
        Activity activity = getActivity();
        if (activity == null || Utils.isFastDoubleClick("group_chat_presentation_add_click")) {
            return;
        }
        Intent intent = new Intent(activity, ImageChooseActivity.class);
        // Allows picking several images and offers no camera; the paths come back under "all_path"
        // for ReqCode.PPT_SELECT_IMG.
        intent.putExtra("image_pick_multi", true);
        intent.putExtra("need_camera", false);
        activity.startActivityForResult(intent, ReqCode.PPT_SELECT_IMG);
    }
}
