/*
 * Shows the one-to-one call screen and keeps its page in step with the shared CallState.
 * handleCallIntent reads the extras, picks the page from CallState, or waits under an idle timer,
 * and ends the call queue task that opened the screen. showPage swaps the visible views and
 * releases the queue's wait for each page. Event-bus handlers and local broadcasts drive later
 * page changes, tips, the duration label and closing. A static current field lets only one
 * instance live: a second one forwards its intent and finishes. closeScreen leads to finish and
 * detachFromCall, and onDestroy keeps the call's surface when the floating video or a newer screen
 * still needs it.
 */
package me.torrenor.uisdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

import me.torrenor.mobilecg.activity.PreviewActivity;
import me.torrenor.mobilecg.activity.view.ChatCallingView;
import me.torrenor.mobilecg.activity.view.ChatLivingView;
import me.torrenor.mobilecg.activity.view.ChatResponseView;
import me.torrenor.mobilecg.activity.view.LivePreviewContainerView;
import me.torrenor.mobilecg.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobilecg.activity.view.interfaces.ILivePreviewContainerView;
import me.torrenor.mobilecg.activity.view.interfaces.IVideoView;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.events.BackToDestopEvent;
import me.torrenor.mobilecg.events.CallCloseEvent;
import me.torrenor.mobilecg.events.CallEndEvent;
import me.torrenor.mobilecg.events.CallHangupEvent;
import me.torrenor.mobilecg.events.CameraStatusEvent;
import me.torrenor.mobilecg.events.CloseLiveViewEvent;
import me.torrenor.mobilecg.events.ConnectionEvent;
import me.torrenor.mobilecg.events.LiveDurationTimeEvent;
import me.torrenor.mobilecg.events.LiveHangupEvent;
import me.torrenor.mobilecg.events.LiveMyCameraChangeEvent;
import me.torrenor.mobilecg.events.LivePeerProximityChangeEvent;
import me.torrenor.mobilecg.events.LivePeerSwitch2VoiceEvent;
import me.torrenor.mobilecg.events.LiveStateChangeEvent;
import me.torrenor.mobilecg.events.LivingStartEvent;
import me.torrenor.mobilecg.events.ScreenShareEvent;
import me.torrenor.mobilecg.events.UserHangupEvent;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.intent.TipInfo;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.UILogicHandler;
import me.torrenor.mobilecg.util.CallEventQueue;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.uisdk.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The one-to-one video call screen, opened by DefaultUILogicHandler for an outgoing call
 * (extras "from", the callee, and "come_from" = "call"), an incoming one ("need_reconnect": true
 * when the screen was raised by a call push before the call itself arrived) and a call in progress
 * ("click_float_video": true when coming back from the floating video).
 * <p>
 * It shows the calling, incoming or in-call view by CallState, over the call video, and closes
 * when the call ends. The call task queue waits on it: each "show...View" task is over once the
 * view for its state is shown, and the "closeCallingView" (CallHangupEvent) and "closeLivingView"
 * (LiveHangupEvent, CloseLiveViewEvent) tasks once this screen has closed.
 * <p>
 * One call screen at a time: a second one started while one is open hands its intent to the open
 * one and finishes at once.
 */
public class MainActivity extends PreviewActivity implements ILiveActivity {

    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_COME_FROM = "come_from";
    public static final String EXTRA_NEED_RECONNECT = "need_reconnect";
    public static final String EXTRA_CLICK_FLOAT_VIDEO = "click_float_video";
    /**
     * Only this exact value of come_from counts as an outgoing call, though showTaskOf reacts to
     * the extra being present at all.
     */
    public static final String COME_FROM_CALL = "call";

    // the call task queue's ids that DefaultCallListener and DefaultUILogicHandler use
    private static final String TASK_SHOW_CALLING = "showCallingView";
    private static final String TASK_SHOW_INCOMING = "showIncomingView";
    private static final String TASK_SHOW_LIVING = "showLivingView";
    private static final String TASK_CLOSE_CALLING = "closeCallingView";
    private static final String TASK_CLOSE_LIVING = "closeLivingView";
    private static final String TASK_SWITCH_TO_FLOAT = "switch2float";

    /**
     * Scheduled by scheduleIdleCheck, and cancelled when showPage shows a real page, by
     * closeScreen and by onDestroy.
     */
    private static final String ID_IDLE_CHECK = "call_screen_idle_check";
    /**
     * An outgoing call's state follows its screen's intent shortly; a call push is followed by the
     * incoming call once the agent is logged in again.
     */
    private static final long IDLE_CHECK_CALLING_MS = 3000L;
    /**
     * handleCallIntent picks the check: come_from="call" gets the 3 s one, and need_reconnect
     * alone gets the 30 s one.
     */
    private static final long IDLE_CHECK_RECONNECT_MS = 30000L;

    /**
     * NONE means no call view is shown; each other value matches one CallState status and one
     * view.
     */
    enum Page {
        NONE, CALLING, INCOMING, LIVING
    }

    /**
     * The open call screen, if any. Set in onCreate and cleared when it finishes.
     */
    private static MainActivity current;

    LivePreviewContainerView livePreviewContainer;
    ChatCallingView callingView;
    ChatResponseView responseView;
    ChatLivingView livingView;
    TextView callingTitleTv;
    TextView durationTv;
    TextView tipTv;

    IEventSender eventSender;
    ICallService callService;

    /**
     * Starts at NONE, so the first showPage with a real page always switches the views.
     */
    private Page page = Page.NONE;
    /**
     * The view of the shown page, or null for NONE. State, camera and proximity changes and
     * waitClose reach only this view.
     */
    private IVideoView currentView;
    /**
     * The last non-empty "from" extra, or startCall's peer. getFrom falls back to it when
     * CallState has no peer.
     */
    private String from;

    /**
     * Set on an instance that only handed its intent to the open call screen.
     */
    private boolean duplicate = false;
    /**
     * Once true it never turns false: showPage, takeOverIntent, onNewIntent and onResume all do
     * nothing after that.
     */
    private boolean closing = false;
    /**
     * True between onResume and onPause; takeOverIntent brings the screen to front only when it is
     * false.
     */
    private boolean resumed = false;
    /**
     * True only after the event bus and the receiver are both registered, so detachFromCall
     * unregisters them exactly once.
     */
    private boolean attached = false;

    /**
     * Set through setCanPauseLiveOnActivityPause; when false, onPause sends no "live.pause".
     */
    private boolean canPauseLiveOnActivityPause = true;
    /**
     * Kept for the ILiveActivity contract; this screen has no page that watches a live show.
     */
    private boolean canSetAppLive = false;
    /**
     * The text now in tipTv, or null. hideFixedTip compares against it.
     */
    private String fixedTip;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in detachFromCall, so it
     * hears only this app's local broadcasts.
     */
    private final BroadcastReceiver callScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("live.tip".equals(action)) {
                onReceiveTip(TipInfo.build(intent));
            } else if ("live.tcp.disconnected".equals(action)) {
                showFixedTip(getString(R.string.solrofen_need_network));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // current is read after super.onCreate and before any view exists.
        MainActivity open = current;
        // An open screen that is already finishing does not count, so a new call screen can
        // replace one on its way out.
        if (open != null && open != this && !open.isFinishing()) {
            // Set before finish: onNewIntent, onResume, onPause and onDestroy all skip a
            // duplicate. A duplicate returns before setContentView, so it has no views.
            duplicate = true;
            open.takeOverIntent(getIntent());
            finish();
            return;
        }
        // From here this instance is the open call screen until detachFromCall clears it.
        current = this;
        eventSender = EventSender.getInstance_();
        callService = CallService.getInstance();

        // The call screen shows over the lock screen and keeps the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.solrofen_activity_call);
        onViewChanged();

        // Registered before handleCallIntent, so the events fired by showPage or later state
        // changes reach this screen.
        eventSender.register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("live.tip");
        filter.addAction("live.tcp.disconnected");
        LocalBroadcastManager.getInstance(this).registerReceiver(callScreenReceiver, filter);
        attached = true;

        // The call's surface is shown before the broadcasts below and before any page view.
        livePreviewContainer.showSurfaceView();
        // the call screen is up: its camera is not to be stopped
        sendLocalBroadCast(new Intent("live.main.start"));
        sendLocalBroadCast(new Intent("live_is_ready"));
        // Sent only when the system recreates the screen from saved state.
        if (savedInstanceState != null) {
            sendLocalBroadCast(new Intent("live.restore"));
        }

        // Handles the intent that created the screen; later ones arrive through onNewIntent or
        // takeOverIntent.
        handleCallIntent(getIntent());
    }

    void onViewChanged() {
        livePreviewContainer = (LivePreviewContainerView) findViewById(R.id.call_live_preview);
        callingView = (ChatCallingView) findViewById(R.id.call_calling_view);
        responseView = (ChatResponseView) findViewById(R.id.call_response_view);
        livingView = (ChatLivingView) findViewById(R.id.call_living_view);
        callingTitleTv = (TextView) callingView.findViewById(R.id.chat_calling_title);
        durationTv = (TextView) findViewById(R.id.call_duration);
        tipTv = (TextView) findViewById(R.id.call_tip);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents for a duplicate or a closing screen are dropped.
        if (duplicate || closing) {
            return;
        }
        // setIntent makes getIntent return this newest intent from now on.
        setIntent(intent);
        handleCallIntent(intent);
    }

    /**
     * An intent for the call screen that started a second instance. When this screen is not in
     * front it is brought there as well; that intent comes back through onNewIntent.
     */
    void takeOverIntent(Intent intent) {
        // Called from the other instance's onCreate, so it runs on the main thread with this
        // screen still open.
        if (closing) {
            return;
        }
        handleCallIntent(intent);
        if (!resumed) {
            // This intent carries none of the call extras, so when it comes back through
            // onNewIntent, showTaskOf gives null: the page only resyncs with CallState and no
            // queue task is ended again.
            Intent front = new Intent(this, MainActivity.class);
            front.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(front);
        }
    }

    /**
     * The extras tell how the screen was opened; the page itself follows CallState.
     */
    void handleCallIntent(Intent intent) {
        // A null intent changes nothing.
        if (intent == null) {
            return;
        }
        String peer = intent.getStringExtra(EXTRA_FROM);
        // An intent without "from" keeps the peer of an earlier intent.
        if (!TextUtils.isEmpty(peer)) {
            from = peer;
        }
        boolean comeFromCall = COME_FROM_CALL.equals(intent.getStringExtra(EXTRA_COME_FROM));
        boolean needReconnect = intent.getBooleanExtra(EXTRA_NEED_RECONNECT, false);
        // Worked out up front, so the task is ended below whichever branch runs.
        String showTask = showTaskOf(intent);
        // Only the presence of the extra is checked, not its value, and the float closes only if
        // it is open.
        if (intent.hasExtra(EXTRA_CLICK_FLOAT_VIDEO) && callService.isVideoFloat()) {
            // back to the call, from the floating video or the chat's call bar: the floating video
            // closes and the call shows here again
            callService.closeFloatVideo();
        }

        Page statePage = pageOfState();
        // With an active status the page simply follows CallState, whatever the extras say.
        if (statePage == Page.NONE) {
            if (comeFromCall || needReconnect) {
                // The outgoing call is being placed, or the pushed call is yet to arrive: the screen
                // waits for the state, and closes if none comes.
                showPage(comeFromCall ? Page.CALLING : Page.NONE);
                // For example, a push with need_reconnect=true while the state is idle leaves page
                // NONE and arms a 30 s check. If the Incoming state arrives first,
                // showPage(INCOMING) cancels the check.
                scheduleIdleCheck(comeFromCall ? IDLE_CHECK_CALLING_MS : IDLE_CHECK_RECONNECT_MS);
            } else if (showTask != null) {
                // the call ended before its screen came up
                Utils.debug("CallScreen no call to show, close");
                // For example, an intent with only click_float_video after the call has ended
                // closes the screen straight away.
                closeScreen();
            }
        } else {
            showPage(statePage);
        }
        // the task that started this intent is over, whatever page it led to
        if (showTask != null) {
            CallEventQueue.getInstance().lastSyncTaskOver(showTask);
        }
    }

    /**
     * The call task that started the intent, told by the extras DefaultUILogicHandler puts; null
     * for an intent without them (this screen brought to front).
     */
    private static String showTaskOf(Intent intent) {
        // The order decides intents with several extras: click_float_video wins, then
        // need_reconnect, then come_from. Only presence counts, so need_reconnect=false still
        // means the incoming task.
        if (intent.hasExtra(EXTRA_CLICK_FLOAT_VIDEO)) {
            return TASK_SHOW_LIVING;
        } else if (intent.hasExtra(EXTRA_NEED_RECONNECT)) {
            return TASK_SHOW_INCOMING;
        } else if (intent.hasExtra(EXTRA_COME_FROM)) {
            return TASK_SHOW_CALLING;
        }
        return null;
    }

    private static Page pageOfState() {
        CallState.Status status = CallState.getInstance().getStatus();
        // Any status other than Calling, Incoming or Living maps to NONE.
        switch (status) {
            case Calling:
                return Page.CALLING;
            case Incoming:
                return Page.INCOMING;
            case Living:
                return Page.LIVING;
            default:
                return Page.NONE;
        }
    }

    private void scheduleIdleCheck(long delay) {
        // Any earlier check is cancelled first, so at most one is pending.
        UiThreadExecutor.cancelAll(ID_IDLE_CHECK);
        UiThreadExecutor.runTask(ID_IDLE_CHECK, () -> {
            // When the check fires, the screen closes only if it is not already closing and the
            // call state is still idle.
            if (!closing && CallState.getInstance().isIdle()) {
                Utils.debug("CallScreen no call came, close");
                closeScreen();
            }
        }, delay);
    }

    /**
     * Shows the view of the page, hides the others, and ends the call task queue's wait for it.
     */
    void showPage(Page newPage) {
        // A closing screen neither switches views nor ends show tasks.
        if (closing) {
            return;
        }
        // The views switch only when the page changes, but the task release below runs on every
        // call.
        if (newPage != page) {
            Utils.debugFormat("CallScreen page %s -> %s", page, newPage);
            // Each view that is visible and not the new page's view gets hide(); a view already
            // hidden is left alone.
            hideView(callingView, newPage != Page.CALLING);
            hideView(responseView, newPage != Page.INCOMING);
            hideView(livingView, newPage != Page.LIVING);
            page = newPage;
            // a tip belongs to the state it was shown in
            clearFixTip();
            switch (newPage) {
                case CALLING:
                    currentView = callingView;
                    callingView.show();
                    showCallingTitle();
                    break;
                case INCOMING:
                    currentView = responseView;
                    responseView.show();
                    break;
                case LIVING:
                    currentView = livingView;
                    livingView.show();
                    // Entering the call also switches the preview container to its live layout.
                    livePreviewContainer.switchToLive();
                    break;
                default:
                    currentView = null;
                    break;
            }
            // The duration label shows only during a call in progress.
            durationTv.setVisibility(newPage == Page.LIVING ? View.VISIBLE : View.GONE);
        }
        if (newPage != Page.NONE) {
            // Any real page means a call state has come, so the pending idle check is no longer
            // needed.
            UiThreadExecutor.cancelAll(ID_IDLE_CHECK);
        }
        // Each page ends its own show task, even when that page was already shown. NONE ends none.
        switch (newPage) {
            case CALLING:
                CallEventQueue.getInstance().lastSyncTaskOver(TASK_SHOW_CALLING);
                break;
            case INCOMING:
                CallEventQueue.getInstance().lastSyncTaskOver(TASK_SHOW_INCOMING);
                break;
            case LIVING:
                CallEventQueue.getInstance().lastSyncTaskOver(TASK_SHOW_LIVING);
                break;
            default:
                break;
        }
    }

    private static void hideView(View view, boolean hide) {
        // Only a visible view gets hide(). The cast needs every view passed here to implement
        // IVideoView.
        if (hide && view.getVisibility() == View.VISIBLE) {
            ((IVideoView) view).hide();
        }
    }

    private void showCallingTitle() {
        if (callingTitleTv != null) {
            // The title uses CallState's nickname, then the peer id from getFrom, then an empty
            // string.
            String name = getNickname();
            if (TextUtils.isEmpty(name)) {
                name = getFrom();
            }
            callingTitleTv.setText(getString(R.string.solrofen_call_calling_title, name == null ? "" : name));
        }
    }

    /**
     * Closes the screen once; the views are hidden first, so the in-call view leaves the event bus
     * and the incoming view's ring animation stops.
     */
    void closeScreen() {
        // Later calls return at once, so the views hide and finish runs only once.
        if (closing) {
            return;
        }
        Utils.debug("CallScreen close");
        closing = true;
        // The idle check is cancelled, so it cannot close the screen a second time.
        UiThreadExecutor.cancelAll(ID_IDLE_CHECK);
        hideView(callingView, true);
        hideView(responseView, true);
        hideView(livingView, true);
        // The page is reset without showPage, so no show task is released while closing.
        page = Page.NONE;
        currentView = null;
        finish();
    }

    @Override
    public void finish() {
        // Runs for every finish, including a duplicate's finish in onCreate.
        detachFromCall();
        super.finish();
    }

    /**
     * A closing screen takes no more call events, so the send methods that look for a subscriber
     * end their queue task themselves.
     */
    private void detachFromCall() {
        // A duplicate's finish leaves the open screen's slot alone, because current is not the
        // duplicate.
        if (current == this) {
            current = null;
        }
        if (attached) {
            attached = false;
            eventSender.unregister(this);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callScreenReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (duplicate || closing) {
            return;
        }
        // Remembers that the screen is in front, for takeOverIntent.
        resumed = true;
        sendLocalBroadCast(new Intent("live.resume"));
        // the state may have moved on while the screen was away
        Page statePage = pageOfState();
        if (statePage != Page.NONE) {
            showPage(statePage);
        }
    }

    @Override
    protected void onPause() {
        // Cleared first, even for a duplicate or a closing screen.
        resumed = false;
        // A screen that closes with its call, or that handed over, does not pause the call.
        if (!duplicate && !isFinishing() && canPauseLiveOnActivityPause) {
            sendLocalBroadCast(new Intent("live.pause"));
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        detachFromCall();
        // Also covers a screen that is destroyed without closeScreen having run.
        UiThreadExecutor.cancelAll(ID_IDLE_CHECK);
        // Ending the preview drops the call's renderers: not while the floating video or the screen
        // of a newer call draws them.
        if (!duplicate && livePreviewContainer != null && current == null && !callService.isVideoFloat()) {
            livePreviewContainer.hideSurfaceView();
        }
        super.onDestroy();
    }

    /**
     * Outgoing and incoming calls are ended with their buttons; back in a call in progress goes on
     * with it in the floating video.
     */
    @Override
    public void onBackPressed() {
        // Back does nothing on the calling and incoming pages, and super is never called, so Back
        // alone never finishes the screen on those pages.
        if (page == Page.LIVING) {
            switch2Float();
        } else if (page == Page.NONE) {
            closeScreen();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While ringing, holding a volume key silences the ring.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Passed on to super afterwards, so the key's normal handling is kept.
            sendLocalBroadCast(new Intent("live.volume.keydown"));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            sendLocalBroadCast(new Intent("live.volume.keyup"));
        }
        return super.onKeyUp(keyCode, event);
    }

    //=================================================================================
    // Call events
    //=================================================================================

    /**
     * The outgoing call was cancelled, refused, busy or hung up before it was answered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallHangup(CallHangupEvent event) {
        // The screen closes first, then the queue's "closeCallingView" wait ends, even if the
        // screen was already closing.
        closeScreen();
        CallEventQueue.getInstance().lastSyncTaskOver(TASK_CLOSE_CALLING);
    }

    /**
     * The call in progress ended (DefaultUILogicHandler.closeLiveView).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveHangup(LiveHangupEvent event) {
        // The queue's "closeLivingView" wait ends whether or not this call was the one that closed
        // the screen.
        closeScreen();
        CallEventQueue.getInstance().lastSyncTaskOver(TASK_CLOSE_LIVING);
    }

    /**
     * The incoming call was hung up by the caller, or the call was ended from outside.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseLiveView(CloseLiveViewEvent event) {
        closeScreen();
        CallEventQueue.getInstance().lastSyncTaskOver(TASK_CLOSE_LIVING);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallClose(CallCloseEvent event) {
        // Group calls are not this screen's concern and leave it open.
        if (!event.isGroupCall()) {
            closeScreen();
        }
    }

    /**
     * The call handler is back to idle. Checked again on arrival, since a new call may have started
     * in between.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEnd(CallEndEvent event) {
        // A non-idle state by now means a newer call; the screen stays for it.
        if (CallState.getInstance().isIdle()) {
            closeScreen();
        }
    }

    /**
     * The incoming call that raised the app from the background is over: back to the desktop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackToDesktop(BackToDestopEvent event) {
        // true moves the whole task back, even when this screen is not its root.
        moveTaskToBack(true);
    }

    /**
     * The user hung up in the calling view: nothing more to press while the call closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserHangup(UserHangupEvent event) {
        // Only the view of the current page is told; with no page nothing happens.
        if (currentView != null) {
            currentView.waitClose();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLivingStart(LivingStartEvent event) {
        // The state is checked again, since the call may have ended before this event was
        // delivered.
        if (CallState.getInstance().isLiving()) {
            showPage(Page.LIVING);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveStateChange(LiveStateChangeEvent event) {
        // A state that maps to NONE does not close the screen here; the close events do that.
        Page statePage = pageOfState();
        if (statePage != Page.NONE) {
            showPage(statePage);
        }
        if (currentView != null) {
            currentView.onStateChanged();
        }
        // The preview is redrawn on every state change, whatever the page.
        livePreviewContainer.invalidatePreview();
    }

    /**
     * The call time, from the call listener's onLiveTime (milliseconds since the media started).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveDuration(LiveDurationTimeEvent event) {
        // Durations that are not the user's own, or that arrive outside a call in progress, are
        // ignored.
        if (event.isMine() && page == Page.LIVING) {
            durationTv.setText(formatDuration(event.getDuration()));
        }
    }

    static String formatDuration(long millis) {
        // Negative input counts as 0. For example, 65000 ms gives "01:05", and 3725000 ms gives
        // 3725 s, which is "1:02:05". Hours are not padded, and Locale.US keeps the digits ASCII.
        long seconds = Math.max(0L, millis) / 1000L;
        long hours = seconds / 3600L;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60L) % 60L, seconds % 60L);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatus(CameraStatusEvent event) {
        // Without a page view, or without data, the status is dropped.
        if (currentView != null && event.getData() != null) {
            currentView.showCameraStatus(event.getData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyCameraChange(LiveMyCameraChangeEvent event) {
        // Camera changes go only to the preview container, not to the page's view.
        livePreviewContainer.handleMyCameraChanged();
    }

    /**
     * The peer took the phone to the ear or away: its video is blurred or shown again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPeerProximityChange(LivePeerProximityChangeEvent event) {
        if (currentView != null) {
            currentView.onPeerProximityChanged();
        }
        livePreviewContainer.invalidatePreview();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPeerSwitch2Voice(LivePeerSwitch2VoiceEvent event) {
        // The preview switches before the page's view is told, so the view sees the voice layout.
        livePreviewContainer.switch2Voice();
        if (currentView != null) {
            currentView.onStateChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChange(ConnectionEvent event) {
        String tip = getString(R.string.solrofen_call_connection_bad);
        // Only Boolean.TRUE shows the tip. false or null hides it, but only if the bad-connection
        // tip is the one shown.
        if (Boolean.TRUE.equals(event.getData())) {
            showFixedTip(tip);
        } else {
            hideFixedTip(tip);
        }
        livePreviewContainer.invalidatePreview();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenShare(ScreenShareEvent event) {
        livePreviewContainer.invalidatePreview();
    }

    /**
     * "live.tip": a fixed tip stays until cleared; any other tip is a toast.
     */
    void onReceiveTip(TipInfo tipInfo) {
        // A clear request wins over fixed. An empty non-fixed tip is ignored, and any other
        // non-fixed tip becomes a toast through the inherited mApp.
        if (tipInfo.isClearTip()) {
            hideFixedTip(tipInfo.getTip());
        } else if (tipInfo.isFixed()) {
            showFixedTip(tipInfo.getTip());
        } else if (!TextUtils.isEmpty(tipInfo.getTip())) {
            mApp.toast(tipInfo.getTip());
        }
    }

    //=================================================================================
    // ILiveActivity
    //=================================================================================

    @Override
    public void setCanPauseLiveOnActivityPause(boolean enable) {
        canPauseLiveOnActivityPause = enable;
    }

    @Override
    public void setCanSetAppLive(boolean canSetLive) {
        canSetAppLive = canSetLive;
    }

    @Override
    public ILivePreviewContainerView getLivePreviewContainer() {
        return livePreviewContainer;
    }

    @Override
    public void hideLivePreviewContainerView() {
        // Only hides the container; the call and its surface are not touched.
        livePreviewContainer.setVisibility(View.GONE);
    }

    /**
     * Ends the call from this screen: an incoming call is refused, any other is hung up.
     */
    @Override
    public void closeLive() {
        // Closing from this screen: refused while incoming, hung up while any other non-idle state
        // holds, and with no call the screen just closes.
        if (CallState.getInstance().isStatus(CallState.Status.Incoming)) {
            eventSender.sendRejectEvent();
        } else if (CallState.getInstance().isNotIdle()) {
            callService.onReceiveHungup();
        } else {
            closeScreen();
        }
    }

    @Override
    public void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    public void hideSystemUI() {
        // With IMMERSIVE_STICKY, a swipe shows the bars only for a moment, and they hide again by
        // themselves.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void showFixedTip(String tip) {
        // An empty tip is ignored; any other replaces the tip shown before.
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        fixedTip = tip;
        tipTv.setText(tip);
        tipTv.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the fixed tip only when it is the one shown.
     */
    @Override
    public void hideFixedTip(String tip) {
        // For example, clearing a "live.tip" text leaves the bad-connection tip up when that tip
        // is the one shown.
        if (fixedTip != null && fixedTip.equals(tip)) {
            clearFixTip();
        }
    }

    @Override
    public void clearFixTip() {
        fixedTip = null;
        tipTv.setText("");
        tipTv.setVisibility(View.GONE);
    }

    /**
     * The call goes on in the floating video and this screen closes. The float is opened through
     * the call task queue, which waits for it under "switch2float".
     */
    @Override
    public void switch2Float() {
        // Only a call in progress switches, and only when no floating video is open yet.
        if (!CallState.getInstance().isLiving() || callService.isVideoFloat()) {
            return;
        }
        // Runs on the UI thread once the queue reaches it.
        CallEventQueue.getInstance().addTask(() -> UiThreadExecutor.runTask(() -> {
            try {
                callService.openFloatVideo();
            } catch (RuntimeException e) {
                // the window could not be added: the call stays on this screen
                Utils.debug("CallScreen float video failed: " + e);
                CallEventQueue.getInstance().lastSyncTaskOver(TASK_SWITCH_TO_FLOAT);
                return;
            }
            // The float opens before the screen closes, so onDestroy sees isVideoFloat true and
            // keeps the surface for the floating video.
            closeScreen();
        }), TASK_SWITCH_TO_FLOAT, false);
    }

    /**
     * Calls the same peer again once the last call is over.
     */
    @Override
    public void reCall() {
        String peer = getFrom();
        // Only when the screen is not closing, the peer is known and no call is in progress. The
        // calling page shows at once, without waiting for the Calling state.
        if (!closing && !TextUtils.isEmpty(peer) && CallState.getInstance().isIdle()) {
            CGSDKClientImpl.getInstance().call(peer, "");
            showPage(Page.CALLING);
        }
    }

    @Override
    public String getNickname() {
        return CallState.getInstance().getNickName();
    }

    /**
     * The peer: the call's, or the one this screen was opened for.
     */
    @Override
    public String getFrom() {
        String peer = CallState.getInstance().getPeerId();
        // CallState's peer wins; the intent's peer is used only when CallState has none.
        return TextUtils.isEmpty(peer) ? from : peer;
    }

    @Override
    public void startCall(DuduContact peer) {
        // A missing peer or uid, an active call, or a closing screen does nothing.
        if (closing || peer == null || TextUtils.isEmpty(peer.getDuduUid()) || !CallState.getInstance().isIdle()) {
            return;
        }
        // Saved before the call, so getFrom has a peer even before CallState sets one.
        from = peer.getDuduUid();
        CGSDKClientImpl.getInstance().call(from, "");
        showPage(Page.CALLING);
    }

    @Override
    public boolean isCalling() {
        return CallState.getInstance().isStatus(CallState.Status.Calling);
    }

    /**
     * The vertical offset given to the live preview's container.
     */
    @Override
    public int getOffset() {
        // The float is cut to an int: a translation of 12.7 gives 12.
        return (int) livePreviewContainer.getTranslationY();
    }

    /**
     * Leaves the call screen for the chat with the peer, to record a video message there: an open
     * chat is told to switch, or the chat page is opened with its recorder shown.
     */
    @Override
    public void switchToRecordVideo(String defaultCostume) {
        // The peer is read before closeScreen, which resets the page; with no peer the screen only
        // closes.
        String peer = getFrom();
        closeScreen();
        // A true result from the event means an open chat took the switch, so no chat page is
        // opened.
        if (TextUtils.isEmpty(peer) || eventSender.sendSwitchToRecordVideoEvent(peer)) {
            return;
        }
        UILogicHandler uiLogicHandler = CGSDKClientImpl.getInternalInstance().getUiLogicHandler();
        // Without a UI logic handler, nothing opens after the screen closes.
        if (uiLogicHandler != null) {
            uiLogicHandler.showSingleChatPage(peer);
        }
    }
}
