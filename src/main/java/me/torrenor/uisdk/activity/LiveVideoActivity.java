/*
 * Runs one live show room page for either the anchor or a viewer. onCreate reads the room, role
 * and orientation and stores them in the shared LiveState. It then builds the views, takes over
 * the SDK's LiveShowListener, and starts or joins the show through the call service. Lookups and
 * sends run on BackgroundExecutor's NETWORK thread and come back to the views through
 * runOnUiThread, while the event-bus subscribers already run on the main thread. Each room
 * callback is first forwarded to the app's own listener, then shown here as a message row, a
 * heart, the request bar or a button label. The page always ends through closePage or finish, and
 * detach undoes the registration, the listener swap and the preview exactly once.
 */
package me.torrenor.uisdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.torrenor.mobilecg.actions.LiveVideoActions;
import me.torrenor.mobilecg.actions.interfaces.ILiveVideoActions;
import me.torrenor.mobilecg.activity.BaseActivity;
import me.torrenor.mobilecg.activity.view.LiveVideoPreview;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.constant.ExtraInfo;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.JoinGenericMessage;
import me.torrenor.mobilecg.database.entity.LineHangupGenericMessage;
import me.torrenor.mobilecg.database.entity.LineResponseGenericMessage;
import me.torrenor.mobilecg.database.entity.PraiseGenericMessage;
import me.torrenor.mobilecg.database.entity.RequestGuestGenericMessage;
import me.torrenor.mobilecg.database.entity.TextGenericMessage;
import me.torrenor.mobilecg.events.CloseLiveVideoEvent;
import me.torrenor.mobilecg.events.DelayCloseLiveVideo;
import me.torrenor.mobilecg.events.ExitLineEvent;
import me.torrenor.mobilecg.events.JoinLiveRoomResult;
import me.torrenor.mobilecg.events.LinePlayerChangeEvent;
import me.torrenor.mobilecg.events.StartLiveVideoEvent;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.helper.LiveVideoHelper;
import me.torrenor.mobilecg.helper.interfaces.ILiveVideoHelper;
import me.torrenor.mobilecg.net.protocol.AudienceInfo;
import me.torrenor.mobilecg.net.protocol.ChatRoomInfo;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.views.CGImageView;
import me.torrenor.uisdk.R;
import me.torrenor.uisdk.activity.adapter.LivingMessageListAdapter;
import me.torrenor.uisdk.activity.view.DivergeView;
import me.torrenor.uisdk.entity.LiveHeaderMessage;
import me.torrenor.uisdk.entity.LivingMessage;

/**
 * The live show page, opened by DefaultLiveShowUILogicHandler with the extras "roomId" (the chat
 * room), "role" (LiveState.ANCHOR to go live, LiveState.AUDIENCE to watch) and "orientation".
 * <p>
 * The anchor's camera shows in the preview while the call service creates the room and goes live;
 * a viewer joins the room. Over the video: the anchor's name and avatar, the viewer count and
 * avatars, the room's messages (newest first, under a header row with the anchor), praise hearts,
 * the comment box, and co-hosting (line-micro): a viewer asks, the anchor accepts or refuses, the
 * co-host hangs up. The room's messages come through the SDK's LiveShowListener, which this page
 * takes while it is open and hands back when it closes; the callbacks also reach the listener the
 * app had set.
 */
public class LiveVideoActivity extends BaseActivity implements CGSDKClient.LiveShowListener {

    /**
     * Handed to LivingMessageListAdapter's constructor in afterViews; it is not read anywhere else
     * in this class.
     */
    private static final int MESSAGE_SIZE = 100;
    /**
     * How long a close asked by the user waits for the call service to close the show.
     */
    private static final long DELAY_CLOSE_MS = 1500L;
    /**
     * The same id schedules the delayed close in handleDelayCloseLiveVideoEvent and cancels it in
     * closePage, so the two uses must keep this one string.
     */
    private static final String ID_DELAY_CLOSE = "live_video_delay_close";

    ViewGroup previewContainer;
    CGImageView authorAvatar;
    TextView authorNameTv;
    TextView onlineNumberTv;
    LinearLayout audienceAvatars;
    View closeBtn;
    RecyclerView messageList;
    DivergeView divergeView;
    EditText inputEdit;
    View sendBtn;
    View praiseBtn;
    TextView lineBtn;
    View lineRequestBar;
    TextView lineRequestTv;
    View lineAcceptBtn;
    View lineRejectBtn;

    LivingMessageListAdapter adapter;
    LiveVideoPreview liveVideoPreview;
    ILiveVideoHelper liveVideoHelper;
    ILiveVideoActions liveVideoActions;
    ICallService callService;
    IEventSender eventSender;

    private String roomId;
    private int role;
    private int orientation;
    /**
     * The user id of the co-host request now on the request bar. A newer request overwrites it, so
     * only the latest can be answered. Accept and reject clear it before acting.
     */
    private String lineRequestUserId;
    /**
     * Decoded on the first heart and then reused by every later heart.
     */
    private Bitmap praiseBitmap;
    /**
     * Grows by one for each praise message shown, and its value before the increment goes to
     * startDiverges.
     */
    private int praiseCount = 0;
    /**
     * Makes closePage run only once, whether the close event or the delay timer arrives first.
     */
    private boolean closed = false;
    /**
     * True only between the end of onCreate's registration and the first detach. It guards detach,
     * which both finish and onDestroy call.
     */
    private boolean attached = false;
    /**
     * The listener the SDK held before this page replaced it. Every callback forwards to it first,
     * and detach puts it back.
     */
    private CGSDKClient.LiveShowListener appListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Everything below depends on the room, so an intent without one ends the page right away.
        roomId = intent.getStringExtra(ExtraInfo.LIVE_SHOW_ROOM_ID);
        // A missing role counts as a viewer, and a missing orientation as vertical.
        role = intent.getIntExtra(ExtraInfo.LIVE_SHOW_ROLE, LiveState.AUDIENCE);
        orientation = intent.getIntExtra(ExtraInfo.LIVE_ORIENTATION, LiveState.VERTICAL);
        // Finishing here runs the overridden finish, but detach returns at once because attached
        // is still false. So nothing touches views that were never inflated.
        if (TextUtils.isEmpty(roomId)) {
            Utils.debug("LiveVideoActivity no room id");
            finish();
            return;
        }
        // Only LiveState.HORIZONTAL gives landscape; any other value, including the default, locks
        // the page to portrait.
        setRequestedOrientation(orientation == LiveState.HORIZONTAL ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the screen on for as long as this window shows.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.solrofen_activity_live_video);

        liveVideoActions = LiveVideoActions.getInstance(this);
        callService = CallService.getInstance();
        eventSender = EventSender.getInstance_();
        liveVideoHelper = LiveVideoHelper.getInstance(this);

        // The shared LiveState takes the room, role and orientation before the call service is
        // asked to start or join below.
        LiveState liveState = LiveState.getInstance();
        liveState.setChatRoomId(roomId);
        liveState.setRole(role);
        liveState.setOrientation(orientation);

        // onViewChanged fills the view fields that afterViews and every later step use, so it must
        // come first.
        onViewChanged();
        afterViews();

        eventSender.register(this);
        // Read from the internal instance before this page sets itself. Swapping the two lines
        // would save this page as the app's listener.
        appListener = CGSDKClientImpl.getInternalInstance().getLiveShowListener();
        CGSDKClientImpl.getInstance().setLiveShowListener(this);
        // Set only after both registrations, so detach never unregisters what was not registered.
        attached = true;

        // The preview exists before the anchor starts the call or the viewer joins, since later
        // steps use liveVideoPreview.
        showPreview();
        // The anchor creates and starts the show, while a viewer joins the existing room by its
        // id.
        if (role == LiveState.ANCHOR) {
            callService.startLiveVideoCall();
        } else {
            callService.joinLiveVideo(roomId);
        }
        // Runs last; it works on background threads and sets the name and avatar when they arrive.
        loadAuthorAvatarAndNickname();
    }

    void onViewChanged() {
        previewContainer = (ViewGroup) findViewById(R.id.live_preview_container);
        authorAvatar = (CGImageView) findViewById(R.id.live_author_avatar);
        authorNameTv = (TextView) findViewById(R.id.live_author_name);
        onlineNumberTv = (TextView) findViewById(R.id.live_online_number);
        audienceAvatars = (LinearLayout) findViewById(R.id.live_audience_avatars);
        closeBtn = findViewById(R.id.live_close_btn);
        messageList = (RecyclerView) findViewById(R.id.live_message_list);
        divergeView = (DivergeView) findViewById(R.id.live_diverge_view);
        inputEdit = (EditText) findViewById(R.id.live_input_edit);
        sendBtn = findViewById(R.id.live_send_btn);
        praiseBtn = findViewById(R.id.live_praise_btn);
        lineBtn = (TextView) findViewById(R.id.live_line_btn);
        lineRequestBar = findViewById(R.id.live_line_request_bar);
        lineRequestTv = (TextView) findViewById(R.id.live_line_request_text);
        lineAcceptBtn = findViewById(R.id.live_line_accept_btn);
        lineRejectBtn = findViewById(R.id.live_line_reject_btn);
    }

    void afterViews() {
        adapter = new LivingMessageListAdapter(MESSAGE_SIZE);
        // With reverseLayout true, adapter position 0 sits at the bottom of the list, and that is
        // where applyMessageListUpdate scrolls after each new row.
        messageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        messageList.setAdapter(adapter);

        // the hearts rise from the bottom of their view to the middle of its top
        divergeView.post(InitLiveDivergeViewRunnable.lambdaFactory$(this));

        // Each listener is a small class bound to this activity that calls the matching handle…
        // method below.
        closeBtn.setOnClickListener(LiveCloseButtonClickListener.lambdaFactory$(this));
        sendBtn.setOnClickListener(LiveSendButtonClickListener.lambdaFactory$(this));
        praiseBtn.setOnClickListener(LivePraiseButtonClickListener.lambdaFactory$(this));
        lineBtn.setOnClickListener(LiveLineButtonClickListener.lambdaFactory$(this));
        inputEdit.setOnEditorActionListener(LiveInputEditorActionListener.lambdaFactory$(this));
        lineAcceptBtn.setOnClickListener(LiveLineAcceptClickListener.lambdaFactory$(this));
        lineRejectBtn.setOnClickListener(LiveLineRejectClickListener.lambdaFactory$(this));
        previewContainer.setOnTouchListener(LivePreviewTouchListener.lambdaFactory$(this));
        messageList.setOnTouchListener(LiveMessageListTouchListener.lambdaFactory$(this));

        // only a viewer asks to co-host
        lineBtn.setVisibility(role == LiveState.ANCHOR ? View.GONE : View.VISIBLE);
        // The button starts with the request label. handleLineButtonClick, showLineResponse and
        // onExitLine change it afterwards.
        lineBtn.setText(R.string.solrofen_live_line_request);
        // Hidden until showLineRequest shows a viewer's request.
        lineRequestBar.setVisibility(View.GONE);
    }

    /**
     * The live video: the anchor's own camera (LiveVideoPreview starts it for the anchor's role).
     */
    private void showPreview() {
        // The surface view is made in code and handed, with its renderer, to the preview, which
        // places it in previewContainer.
        GLSurfaceView surfaceView = new GLSurfaceView(this);
        // The renderer's state callbacks are all empty, so this page reacts to none of its surface
        // events.
        GLBaseRenderer renderer = new GLBaseRenderer(surfaceView, new GLBaseRenderer.StateListener() {
            @Override
            public void onDestroyed() {
            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        }, false);
        liveVideoPreview = new LiveVideoPreview(this);
        // Set before showPreview so the preview is built for the page's orientation.
        liveVideoPreview.setOrientation(orientation);
        liveVideoPreview.showPreview(previewContainer, renderer, surfaceView);
    }

    // ---- the view's listeners ----

    void initPraiseDivergeView() {
        // Called through divergeView.post, so the width is measured by then. For example, a 300 px
        // wide view gives an end point of (150, 0).
        divergeView.setEndPoint(new PointF(divergeView.getMeasuredWidth() / 2f, 0));
        divergeView.setDivergeViewProvider(LivePraiseBitmapProvider.lambdaFactory$(this));
    }

    /**
     * The bitmap of each praise heart.
     */
    Bitmap getPraiseHeartBitmap(Object item) {
        // The item argument is not used: every heart gets the same bitmap.
        if (praiseBitmap == null) {
            praiseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.solrofen_live_praise_heart);
        }
        return praiseBitmap;
    }

    /** close */
    void handleCloseButtonClick(View view) {
        // A second tap in quick succession is dropped, so the close request is not sent twice.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        // The page does not finish here. It finishes in closePage, reached from
        // CloseLiveVideoEvent or from the timer that DelayCloseLiveVideo starts.
        CGSDKClientImpl.getInstance().closeLiveShow();
    }

    /** send the comment */
    void handleSendButtonClick(View view) {
        // The text is trimmed, so "   " becomes empty and sendInputText drops it.
        sendInputText(inputEdit.getText().toString().trim());
    }

    /** praise */
    void handlePraiseButtonClick(View view) {
        sendPraise();
    }

    /**
     * A viewer asks to co-host; a co-host hangs up. While the request waits for the anchor, the
     * button does nothing.
     */
    void handleLineButtonClick(View view) {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        // The co-host state lives in the shared LiveState, not in this page.
        int state = LiveState.getInstance().getState();
        if (state == LiveState.STATE_LINING) {
            CGSDKClientImpl.getInstance().exitLiveShowLineMic();
        } else if (state == LiveState.STATE_WATCHING) {
            // The label changes before the request goes out. A later ACCEPT answer turns it into
            // the hang-up label, and any other answer turns it back.
            lineBtn.setText(R.string.solrofen_live_line_requesting);
            CGSDKClientImpl.getInstance().requestLiveShowLineMic();
        }
    }

    /** the keyboard's send key sends the comment */
    boolean handleInputEditorAction(TextView view, int actionId, KeyEvent event) {
        // event is null for IME actions, hence the check. A hardware Enter counts only on its
        // key-down, so one press sends once.
        if (actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            sendInputText(view.getText().toString().trim());
            // Returning true consumes the action. Other actions return false and keep their
            // default handling.
            return true;
        }
        return false;
    }

    /** the anchor accepts the co-host request */
    void handleLineAcceptClick(View view) {
        // The id is taken and the field cleared before the bar hides. A second tap then finds null
        // and sends nothing.
        String userId = lineRequestUserId;
        lineRequestUserId = null;
        lineRequestBar.setVisibility(View.GONE);
        if (userId != null) {
            // Called on the UI thread with the requester's id.
            CGSDKClientImpl.getInstance().acceptLiveShowLineMicRequest(userId);
        }
    }

    /** the anchor refuses the co-host request */
    void handleLineRejectClick(View view) {
        String userId = lineRequestUserId;
        lineRequestUserId = null;
        lineRequestBar.setVisibility(View.GONE);
        if (userId != null) {
            // Refusing goes to the NETWORK executor with the id captured in the lambda, since the
            // field is already null.
            BackgroundExecutor.execute(() -> CGSDKClientImpl.getInstance().rejectLiveShowLineMicRequest(userId),
                    BackgroundExecutor.ThreadType.NETWORK);
        }
    }

    /**
     * A touch on the video: the anchor touching a co-host's close corner hangs that co-host up.
     */
    boolean handlePreviewTouch(View view, MotionEvent event) {
        // The helper's result is returned, so the touch is consumed only when the helper handles
        // it.
        return liveVideoHelper.processTouchEvent(event);
    }

    /**
     * A touch on the messages puts the keyboard away; the list still scrolls.
     */
    boolean handleMessageListTouch(View view, MotionEvent event) {
        // Only the first event of a gesture hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        // False lets the RecyclerView handle the same events and keep scrolling.
        return false;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service may be null, and then nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    // ---- the anchor ----

    /**
     * The anchor's name and avatar: a viewer asks the room for its anchor, the anchor shows its own.
     */
    void loadAuthorAvatarAndNickname() {
        // Both lookups run on the NETWORK executor, and their results come back through
        // runOnUiThread.
        if (role == LiveState.ANCHOR) {
            BackgroundExecutor.execute(LoadLiveSelfAuthorRunnable.lambdaFactory$(this), BackgroundExecutor.ThreadType.NETWORK);
        } else {
            BackgroundExecutor.execute(LoadLiveRoomAuthorRunnable.lambdaFactory$(this), BackgroundExecutor.ThreadType.NETWORK);
        }
    }

    void loadAuthorFromRoom() {
        // author may be null; the name then shows as empty and the avatar loads null.
        DuduContact author = liveVideoActions.getAuthorInfo(roomId);
        loadAuthorNickName(author);
        loadAuthorAvatarFromDuduContact(author);
    }

    void loadSelfAsAuthor() {
        // The signed-in user's uid comes from the inherited config.
        DuduContact me = UserHandler.getInstance_(this).getUserInfo(config.getUid());
        loadAuthorNickName(me);
        loadAuthorAvatarFromDuduContact(me);
    }

    void loadAuthorNickName(DuduContact contact) {
        // The name is posted before the avatar from the same background thread. So
        // showAuthorAvatarAndHeader finds the name already set when it builds the header.
        runOnUiThread(ShowLiveAuthorNickNameRunnable.lambdaFactory$(this, contact));
    }

    void showAuthorNickName(DuduContact contact) {
        // A null contact clears the name rather than leaving the old one.
        authorNameTv.setText(contact != null ? contact.getShowName() : "");
    }

    void loadAuthorAvatarFromDuduContact(DuduContact contact) {
        String avatar = contact != null ? contact.getAvatarUrl() : null;
        runOnUiThread(ShowLiveAuthorAvatarRunnable.lambdaFactory$(this, avatar));
    }

    /**
     * The avatar, and the header row of the messages: the anchor with the room's notice.
     */
    void showAuthorAvatarAndHeader(String avatar) {
        authorAvatar.load(avatar);
        // The header takes its name from authorNameTv, so it depends on the name having been shown
        // first, as loadAuthorNickName arranges.
        updateMessageList(new LiveHeaderMessage(getString(R.string.solrofen_live_notice),
                authorNameTv.getText().toString()).setAvatar(avatar));
    }

    // ---- sending ----

    void sendPraise() {
        // The runnable captures nothing from the activity. No heart is drawn here; hearts appear
        // only in showPraiseMessage when a praise message arrives.
        BackgroundExecutor.execute(SendLivePraiseRunnable.lambdaFactory$(), BackgroundExecutor.ThreadType.NETWORK);
    }

    static void sendLivePraiseMessage() {
        CGSDKClientImpl.getInstance().sendLiveShowPraiseMessage();
    }

    /**
     * An empty comment is not sent.
     */
    void sendInputText(String text) {
        // The text arrives trimmed from both callers, so a comment of spaces is dropped too.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The box clears on the UI thread before the send, which runs on the NETWORK executor with
        // only the text captured.
        inputEdit.setText("");
        BackgroundExecutor.execute(SendLiveTextRunnable.lambdaFactory$(text), BackgroundExecutor.ThreadType.NETWORK);
    }

    static void sendLiveTextMessage(String text) {
        CGSDKClientImpl.getInstance().sendLiveShowTextMessage(text);
    }

    // ---- the audience ----

    void initAvatarList(List list) {
        // list holds AudienceInfo objects; showAudienceAvatars casts each one.
        runOnUiThread(ShowLiveAudienceAvatarsRunnable.lambdaFactory$(this, list));
    }

    void showAudienceAvatars(List list) {
        // The row is rebuilt from scratch on each call, so it always matches the list given.
        audienceAvatars.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.solrofen_live_audience_avatar_size);
        for (Object o : list) {
            AudienceInfo audience = (AudienceInfo) o;
            CGImageView avatar = new CGImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // The gap is an eighth of the avatar size; for example, 40 px avatars are 5 px apart.
            params.leftMargin = size / 8;
            audienceAvatars.addView(avatar, params);
            avatar.load(audience.getAvatarUrl());
        }
    }

    /**
     * The room's members, asked of the server: their number, and the avatars of the latest.
     */
    void loadOnLineNumber_() {
        BackgroundExecutor.execute(LoadLiveChatRoomInfoRunnable.lambdaFactory$(this), BackgroundExecutor.ThreadType.NETWORK);
    }

    void loadChatRoomInfo() {
        ChatRoomInfo info = liveVideoActions.getChatRoomInfo(roomId);
        runOnUiThread(ShowLiveRoomMembersRunnable.lambdaFactory$(this, info));
    }

    void showRoomMembers(ChatRoomInfo info) {
        // A missing reply or member list leaves the old count and avatars as they were.
        if (info == null || info.getMembers() == null) {
            return;
        }
        AudienceInfo[] members = info.getMembers();
        // The count is this reply's member count, not the size of LiveState's audience.
        onlineNumberTv.setText(getString(R.string.solrofen_live_online_number, members.length));
        LiveState liveState = LiveState.getInstance();
        for (AudienceInfo member : members) {
            // Members are added to the shared LiveState's audience, and the avatars come from
            // there.
            liveState.addAudience(member);
        }
        // A copy is passed, so later changes to LiveState's audience do not touch the list being
        // drawn.
        initAvatarList(new ArrayList<>(liveState.getAudience()));
    }

    // ---- messages ----

    /**
     * data is a LiveHeaderMessage (the header row) or a LivingMessage (a new row).
     */
    void updateMessageList(Object data) {
        // Callable from any thread; the change is applied on the UI thread.
        runOnUiThread(UpdateLiveMessageListRunnable.lambdaFactory$(this, data));
    }

    void applyMessageListUpdate(Object data) {
        // The header replaces the header row. A LivingMessage adds a row, and any other type is
        // ignored.
        if (data instanceof LiveHeaderMessage) {
            adapter.setHeader((LiveHeaderMessage) data);
        } else if (data instanceof LivingMessage) {
            adapter.addMessage((LivingMessage) data);
            // Position 0 is the bottom row, because the layout is reversed, so the list shows the
            // newest row.
            messageList.scrollToPosition(0);
        }
    }

    @Override
    public void onReceiveSomeoneJoinMessage(String roomId, JoinGenericMessage msg) {
        // The app's listener gets every callback first, even one with a null message.
        if (appListener != null) {
            appListener.onReceiveSomeoneJoinMessage(roomId, msg);
        }
        if (msg != null) {
            // Adds a "joined" row with the new viewer's name, then asks the server again for the
            // member count and avatars.
            updateMessageList(new LivingMessage(getString(R.string.solrofen_live_joined), msg.getJoinUsername()));
            loadOnLineNumber_();
        }
    }

    /**
     * CGSDKClientImpl passes the sender's id first and the room second.
     */
    @Override
    public void onReceiveTextMessage(String userId, String roomId, TextGenericMessage msg) {
        if (appListener != null) {
            appListener.onReceiveTextMessage(userId, roomId, msg);
        }
        if (msg != null) {
            // userId goes along as the fallback name, since the message may have no name.
            runOnUiThread(ShowLiveTextMessageRunnable.lambdaFactory$(this, msg, userId));
        }
    }

    void showTextMessage(TextGenericMessage msg, String userId) {
        // An empty sender name falls back to the sender's id.
        String name = TextUtils.isEmpty(msg.getName()) ? userId : msg.getName();
        updateMessageList(new LivingMessage(msg.getMessage(), name));
    }

    @Override
    public void onReceivePraiseMessage(String roomId, PraiseGenericMessage msg) {
        if (appListener != null) {
            appListener.onReceivePraiseMessage(roomId, msg);
        }
        if (msg != null) {
            runOnUiThread(ShowLivePraiseMessageRunnable.lambdaFactory$(this, msg));
        }
    }

    void showPraiseMessage(PraiseGenericMessage msg) {
        // One burst of hearts per praise message; the count passed grows 0, 1, 2, … over the
        // page's life.
        divergeView.startDiverges(praiseCount++);
        // An empty praiser name falls back to the praiser's id.
        String name = TextUtils.isEmpty(msg.getPraiseUsername()) ? msg.getPraiseUserId() : msg.getPraiseUsername();
        updateMessageList(new LivingMessage(getString(R.string.solrofen_live_praised), name));
    }

    @Override
    public void onRequestLineMessage(String roomId, RequestGuestGenericMessage msg) {
        if (appListener != null) {
            appListener.onRequestLineMessage(roomId, msg);
        }
        if (msg != null) {
            // The room id travels with the message, so showLineRequest can drop requests for other
            // rooms.
            runOnUiThread(ShowLiveLineRequestRunnable.lambdaFactory$(this, msg, roomId));
        }
    }

    /**
     * A viewer of this room asks the anchor to co-host.
     */
    void showLineRequest(RequestGuestGenericMessage msg, String roomId) {
        // A request for another room, or one with no requester id, is ignored.
        if (!TextUtils.equals(roomId, this.roomId) || TextUtils.isEmpty(msg.getRequestId())) {
            return;
        }
        // A newer request replaces the one on the bar, and only the latest can be accepted or
        // refused.
        lineRequestUserId = msg.getRequestId();
        String name = TextUtils.isEmpty(msg.getRequestNickname()) ? msg.getRequestId() : msg.getRequestNickname();
        lineRequestTv.setText(getString(R.string.solrofen_live_line_request_from, name));
        lineRequestBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponseLineMessage(String roomId, LineResponseGenericMessage msg) {
        if (appListener != null) {
            appListener.onResponseLineMessage(roomId, msg);
        }
        if (msg != null) {
            runOnUiThread(ShowLiveLineResponseRunnable.lambdaFactory$(this, msg));
        }
    }

    /**
     * The anchor's answer to this viewer's request: accepted, the button hangs up from now on.
     */
    void showLineResponse(LineResponseGenericMessage msg) {
        // Any result other than ACCEPT is treated as a refusal.
        if (msg.getResult() == LineResponseGenericMessage.ACCEPT) {
            lineBtn.setText(R.string.solrofen_live_line_hangup);
        } else {
            lineBtn.setText(R.string.solrofen_live_line_request);
            Toast.makeText(this, R.string.solrofen_live_line_refused, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAnchorLineHangupMessage(String roomId, LineHangupGenericMessage msg) {
        // The hang-up messages, custom messages and create failures below are only forwarded; this
        // page shows nothing for them.
        if (appListener != null) {
            appListener.onAnchorLineHangupMessage(roomId, msg);
        }
    }

    @Override
    public void onGuestLineHangupMessage(String roomId, LineHangupGenericMessage msg) {
        if (appListener != null) {
            appListener.onGuestLineHangupMessage(roomId, msg);
        }
    }

    @Override
    public void onReceiveCustomizedMessage(String roomId, String data) {
        if (appListener != null) {
            appListener.onReceiveCustomizedMessage(roomId, data);
        }
    }

    @Override
    public void onLiveShowCreateFail() {
        if (appListener != null) {
            appListener.onLiveShowCreateFail();
        }
    }

    // ---- the call service's events ----

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartLiveVideo(StartLiveVideoEvent event) {
        // Once the anchor's show has started, the member count and avatars are loaded.
        loadOnLineNumber_();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinLiveRoomResult(JoinLiveRoomResult event) {
        // A failed join only shows a toast; the page stays open.
        if (event.isResult()) {
            loadOnLineNumber_();
        } else {
            Toast.makeText(this, R.string.solrofen_live_not_started, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinePlayerChange(LinePlayerChangeEvent event) {
        // Reads the co-host list from LiveState, not from the event.
        liveVideoPreview.linePlayerChanged(LiveState.getInstance().getLinePlayers());
    }

    /**
     * The co-host is back in the audience.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitLine(ExitLineEvent event) {
        lineBtn.setText(R.string.solrofen_live_line_request);
    }

    /**
     * The show is over (2: closed; 1, 3, 4: it could not start or join).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloseLiveVideoEvent(CloseLiveVideoEvent event) {
        // Every reason but 2 also shows the not-started toast before the page closes.
        if (event.getReason() != 2) {
            Toast.makeText(this, R.string.solrofen_live_not_started, Toast.LENGTH_SHORT).show();
        }
        closePage();
    }

    /**
     * The user closed the show: the page closes after a while even when the call service does not
     * close the show by then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDelayCloseLiveVideoEvent(DelayCloseLiveVideo event) {
        // After DELAY_CLOSE_MS, which is 1500 ms, the page closes unless closePage has already run
        // and cancelled this task.
        UiThreadExecutor.runTask(ID_DELAY_CLOSE, DelayCloseLiveVideoTask.lambdaFactory$(this), DELAY_CLOSE_MS);
    }

    void closePageOnDelayTimeout() {
        closePage();
    }

    private void closePage() {
        // The close event and the delay timer can both arrive, and only the first one finishes the
        // page.
        if (closed) {
            return;
        }
        closed = true;
        // Cancels the pending delay timer, so it never fires on a finished page.
        UiThreadExecutor.cancelAll(ID_DELAY_CLOSE);
        finish();
    }

    @Override
    public void finish() {
        // detach runs before super.finish on every path, including the early finish in onCreate.
        detach();
        super.finish();
    }

    /**
     * The page takes no more of the show's events, the app's listener is back, the camera and the
     * video stop.
     */
    private void detach() {
        // finish and onDestroy both call here; only the first call does the work.
        if (!attached) {
            return;
        }
        attached = false;
        eventSender.unregister(this);
        // The app's listener goes back only if this page is still the SDK's listener, so a
        // listener set by someone else since then is kept.
        if (CGSDKClientImpl.getInternalInstance().getLiveShowListener() == this) {
            CGSDKClientImpl.getInstance().setLiveShowListener(appListener);
        }
        if (liveVideoPreview != null) {
            // Only the anchor stops the live stream; every role ends and destroys the preview.
            if (role == LiveState.ANCHOR) {
                liveVideoPreview.stopLive();
            }
            liveVideoPreview.end();
            liveVideoPreview.destroy();
        }
        // Stops the praise animation in the heart view.
        divergeView.stop();
    }

    @Override
    protected void onDestroy() {
        detach();
        super.onDestroy();
    }

    /**
     * Back closes the show, as the close button does.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes the page directly; it waits for the close
        // events, as the close button does.
        CGSDKClientImpl.getInstance().closeLiveShow();
    }
}
