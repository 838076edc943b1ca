/*
 * Runs the call and live-video state machine as a started Android service. Call signalling from
 * the IM layer, local broadcasts from the UI, event-bus events and media callbacks all arrive
 * here. Most of them are posted to CallEventQueue and then passed to the current
 * AbstractStateHandler held in curState, and setState switches handlers with leave/enter hooks.
 * The service also draws the local preview and the decoded peer frames into the two IVideoRender
 * targets, playing a flip animation when either camera changes and re-rotating cached frames when
 * the device orientation changes. It starts and stops the camera, runs a draggable floating video
 * window, and exposes the live instance through a reflective proxy returned by getInstance.
 */
package me.torrenor.mobilecg.call;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.solrofen.im.AdaptiveInfo;
import com.solrofen.im.CallListener;
import com.solrofen.im.CallType;
import com.solrofen.im.MediaListener;
import com.solrofen.im.NetworkType;
import com.solrofen.im.generic.MessageHead;
import com.palmwin.proxy.JsonProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.WeakHashMap;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.actions.ContactsActions;
import me.torrenor.mobilecg.actions.SystemActions;
import me.torrenor.mobilecg.actions.interfaces.IContactsActions;
import me.torrenor.mobilecg.actions.interfaces.ISystemActions;
import me.torrenor.mobilecg.activity.DialogActivity;
import me.torrenor.mobilecg.call.call.StateCallWaitingAcceptHandler;
import me.torrenor.mobilecg.call.call.StateIncomingWaitHandler;
import me.torrenor.mobilecg.call.call.StateLivingHandler;
import me.torrenor.mobilecg.call.call.StateNotificationIncomingHandler;
import me.torrenor.mobilecg.call.group.StateGroupCallingHandler;
import me.torrenor.mobilecg.call.group.StateGroupCreatHandler;
import me.torrenor.mobilecg.call.group.StateGroupJoiningHandler;
import me.torrenor.mobilecg.call.group.StateGroupLivingHandler;
import me.torrenor.mobilecg.call.live.StateJoinLivingHandler;
import me.torrenor.mobilecg.call.live.StateLineLivingHandler;
import me.torrenor.mobilecg.call.live.StateLiveVideoCreateHandler;
import me.torrenor.mobilecg.call.live.StateLivingVideoHandler;
import me.torrenor.mobilecg.call.live.StateRequestLineMicroHandler;
import me.torrenor.mobilecg.call.live.StateWatchLivingHandler;
import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.events.CallEventInfo;
import me.torrenor.mobilecg.events.CallRejectEvent;
import me.torrenor.mobilecg.events.CameraStatusEvent;
import me.torrenor.mobilecg.gameengine.opengl.GLFlipAnimation;
import me.torrenor.mobilecg.handler.AudioHandler;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.ObjectGetter;
import me.torrenor.mobilecg.handler.SpeakerHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IAudioHandler;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.ISpeakerHandler;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.handler.interfaces.IVideoMessagePlayUtils;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.VoipComplete;
import me.torrenor.mobilecg.listener.EndCallListener;
import me.torrenor.mobilecg.intent.TCPLoginIntent;
import me.torrenor.mobilecg.model.CallInfo;
import me.torrenor.mobilecg.model.VideoFrame;
import me.torrenor.mobilecg.net.protocol.DeviceTraversingResult;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.CallEventQueue;
import me.torrenor.mobilecg.util.ContactCacheManager;
import me.torrenor.mobilecg.util.Device;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.JsonUtils;
import me.torrenor.mobilecg.util.LanguageUtils;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.VideoMessagePlayUtils;
import me.torrenor.mobilecg.util.interfaces.IContactCacheManager;
import me.torrenor.mobilecg.util.interfaces.IDevice;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.util.interfaces.IJsonUtils;
import me.torrenor.mobilecg.util.interfaces.ILanguageUtils;
import me.torrenor.mobilecg.util.interfaces.INetwork;
import me.torrenor.mobilecg.viewinterfaces.ISystemView;
import me.torrenor.mobilecg.views.FloatVideoView;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipImage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the signalling callbacks (CallListener), the media-quality callbacks (MediaListener),
 * the camera frame callback and the system-view responses, so one object receives every input the
 * state handlers react to.
 */
public class CallService extends Service implements ICallService, CallListener, MediaListener, ICameraVoipDataCallback, ISystemView {
    IConfig config;
    WindowManager windowManager;
    IVoipAndroidManager voipAndroidManager;
    IContactsActions contactsAction;
    IImageUtils imageUtils;
    ILanguageUtils languageUtils;
    ISpeakerHandler speakerHandler;
    IContactCacheManager contactCacheManager;
    IAudioHandler audioHandler;
    IDBHandler dbHandler;
    public IUserHandler userHandler;
    ICamera cameraHandler;
    /**
     * The active state handler; nearly every event is forwarded to it. It starts as the idle
     * handler in afterInject and later changes only through setState.
     */
    AbstractStateHandler curState;
    IMService imService;
    IDevice device;
    public INetwork networkUtils;
    ISystemActions systemAction;
    ISystemStatus systemStatus;
    IEventSender eventSender;
    IJsonUtils jsonUtils;
    IVideoMessagePlayUtils videoMessagePlayUtils;

    /**
     * Set true after the state handler has seen a UI pause and false after a resume, so it trails
     * the CallState "activity active" flag, which is updated before the handler runs.
     */
    boolean isActivityPause = false;
    /**
     * Holds the local preview frame captured when a camera flip was detected.
     */
    VoipImage lastPreview = null;

    private String peerId;
    private boolean incoming = false;
    private boolean isFront = true;
    private boolean living = false;
    /**
     * While false, the next peer frame that passes the gates in showVoipDecodedData is used only
     * to start the connected animation and is not drawn; reset through setHasFirstFrame.
     */
    private boolean hasFirstFrame = false;
    private DuduContact contact;
    private boolean voipConfigChanged = false;
    /**
     * Caches the latest decoded frame per remote userId so frames can be redrawn with a new
     * rotation; readers and writers synchronize on this map. As a WeakHashMap, an entry can be
     * dropped by the garbage collector once its Integer key is no longer strongly reachable.
     */
    private Map<Integer, MyVoipImage> lastFrames = new WeakHashMap();
    /**
     * While true, decoded peer frames are not drawn, so the peer flip animation can play; cleared
     * halfway through that animation or by resumePreview.
     */
    private boolean peerViewPause = false;
    /**
     * Set through setPeerVideoPause; while true, showVoipDecodedData returns before drawing peer
     * frames.
     */
    private boolean peerVideoPause = false;
    /**
     * True while the peer view shows the blurred last frame from showLastVideo; cleared when a
     * fresh peer frame is drawn, and read by the renderer switch to blur the own view in the same
     * way.
     */
    private boolean peerVideoBlur = false;
    /**
     * While true, preview frames are not drawn, so the local flip animation can play; cleared
     * halfway through it and by start, stop, reset and resumePreview.
     */
    private boolean previewPause = false;
    /**
     * True while a camera stop is in progress; startCamera_ keeps re-posting itself until this
     * clears, so a start never overlaps a stop.
     */
    private boolean cameraStopping = false;
    private boolean isSystemCall = false;
    private boolean isSpeedLow = false;
    private boolean isEarPhone = false;
    private boolean isJoinGroupVideo = false;
    private boolean isStartGroupVideo = false;

    private CallInfo callInfoMine;
    private CallInfo callInfoPeer;
    private NetworkType peerNetworkType;


    private int peerCameraType = 0;
    private int previewCameraType = 0;
    /**
     * Network type of the other side as set by the state handlers; it stays unknown until one of
     * them calls setOtherSizeNetwork.
     */
    private NetworkType otherSizeNettype = NetworkType.NETWORK_UNKNOWN;

    private VideoFrame lastFrame = null;
    private VoipImage lastPeerView = null;
    private Object lastFrameLock = new Object();

    private String callingGroupId;
    private String callingGroupRegion;
    private int callingGroupContactSeq;
    private GroupVideoResult groupVideoInfo;
    private boolean needAuditOnCreate;
    private boolean needCloseCameraWhenExit;

    /**
     * Set in sendMediaDataStart_ when the peer sends no video size; in that mode every decoded
     * peer frame is given rotation 1.
     */
    private boolean isVoipCompatibableMode = false;  // 是否VOIP兼容模式

    private boolean isAcceptTogether = false;

    /**
     * The running service, set first thing in afterInject; the proxy reads it on every call, so
     * callers can hold the proxy before the service exists.
     */
    private static ICallService instance;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ICallService callServiceProxy;
    /**
     * Static, so the launched-from-background flag stays shared even if the service is recreated.
     */
    static boolean background = false;
    private String addressStr;
    private String messageUuid;
    CallEventInfo lastCallEvent;
    IVideoRender myRender;
    IVideoRender peerRender;
    FloatVideoView floatVideoView;
    private boolean isMove;
    MainApp app;
    private OrientationEventListener orientationListener;
    private int orientation;

    /**
     * Each filter/receiver pair below maps one broadcast action to a handler method. They are
     * registered in init_ and unregistered in onDestroy, and both lists must stay in step.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver receiveSwitch2voiceReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.receiveSwitch2voice();
        }
    };
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver onReceiveHungupReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveHungup();
        }
    };
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver onReceiveVolumnKeyDownReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveVolumnKeyDown();
        }
    };
    private final IntentFilter intentFilter4_ = new IntentFilter();
    private final BroadcastReceiver onReceiveSystemCallCommingReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveSystemCallComming();
        }
    };
    private final IntentFilter intentFilter5_ = new IntentFilter();
    private final BroadcastReceiver receiveDisconnectTCPReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.receiveDisconnectTCP(intent);
        }
    };
    private final IntentFilter intentFilter6_ = new IntentFilter();
    private final BroadcastReceiver onReceiveLiveReadyReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveLiveReady();
        }
    };
    private final IntentFilter intentFilter8_ = new IntentFilter();
    private final BroadcastReceiver onReceiveClosedReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveClosed();
        }
    };
    private final IntentFilter intentFilter9_ = new IntentFilter();
    private final BroadcastReceiver receiveLoginTCPReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.receiveLoginTCP(intent);
        }
    };
    private final IntentFilter intentFilter10_ = new IntentFilter();
    private final BroadcastReceiver onReceiveVoipConfigChangedReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveVoipConfigChanged();
        }
    };
    private final IntentFilter intentFilter11_ = new IntentFilter();
    private final BroadcastReceiver onReceiveCameraOpenCloseCommandReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveCameraOpenCloseCommand();
        }
    };
    private final IntentFilter intentFilter12_ = new IntentFilter();
    private final BroadcastReceiver onReceiveSystemCallEndReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveSystemCallEnd();
        }
    };
    private final IntentFilter intentFilter13_ = new IntentFilter();
    private final BroadcastReceiver onReceiveKickoffReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveKickoff();
        }
    };
    private final IntentFilter intentFilter14_ = new IntentFilter();
    private final BroadcastReceiver onReceiveSystemLivingReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveSystemLiving();
        }
    };
    private final IntentFilter intentFilter15_ = new IntentFilter();
    private final BroadcastReceiver onReceiveSwitchRendererReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveSwitchRenderer();
        }
    };
    private final IntentFilter intentFilter16_ = new IntentFilter();
    private final BroadcastReceiver receiveSecretaryInfoReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.receiveSecretaryInfo(intent);
        }
    };
    private final IntentFilter intentFilter17_ = new IntentFilter();
    private final BroadcastReceiver onRecivePauseReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onRecivePause();
        }
    };
    private final IntentFilter intentFilter18_ = new IntentFilter();
    private final BroadcastReceiver onReceiveInteractiveNotificationReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveInteractiveNotification(intent);
        }
    };
    private final IntentFilter intentFilter19_ = new IntentFilter();
    private final BroadcastReceiver onReceiveBubbleClickReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveBubbleClick();
        }
    };
    private final IntentFilter intentFilter20_ = new IntentFilter();
    private final BroadcastReceiver onUserNotificationAcceptReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onUserNotificationAccept();
        }
    };
    private final IntentFilter intentFilter21_ = new IntentFilter();
    private final BroadcastReceiver onUserAcceptReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onUserAccept(intent);
        }
    };
    private final IntentFilter intentFilter22_ = new IntentFilter();
    private final BroadcastReceiver switchCameraReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.switchCamera();
        }
    };
    private final IntentFilter intentFilter23_ = new IntentFilter();
    private final BroadcastReceiver onReciveResumeReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReciveResume();
        }
    };
    private final IntentFilter intentFilter24_ = new IntentFilter();
    private final BroadcastReceiver onReceiveMainStartReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveMainStart();
        }
    };
    private final IntentFilter intentFilter25_ = new IntentFilter();
    private final BroadcastReceiver onReceiveVolumnKeyUpReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveVolumnKeyUp();
        }
    };
    private final IntentFilter intentFilter26_ = new IntentFilter();
    private final IntentFilter intentFilter27_ = new IntentFilter();
    private final BroadcastReceiver onActivityRestoreReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onActivityRestore();
        }
    };
    private final IntentFilter intentFilter28_ = new IntentFilter();
    private final BroadcastReceiver onReceiveEarPhoneEventReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveEarPhoneEvent(intent);
        }
    };
    private final IntentFilter intentFilter29_ = new IntentFilter();
    private final BroadcastReceiver onReceiveCloseReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CallService.this.onReceiveClose();
        }
    };

    /**
     * Registers every receiver, then runs afterInject. Most actions come from inside the app and
     * use LocalBroadcastManager; the notification-button action and the headset plug action use
     * the context instead, because they are not local broadcasts.
     */
    private void init_() {
        intentFilter1_.addAction("live.switch2voice");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveSwitch2voiceReceiver_, this.intentFilter1_);
        intentFilter2_.addAction("live.user.hangup");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveHungupReceiver_, this.intentFilter2_);
        intentFilter3_.addAction("live.volume.keydown");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveVolumnKeyDownReceiver_, this.intentFilter3_);
        intentFilter4_.addAction("me.torrenor.open_system_incomming");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveSystemCallCommingReceiver_, this.intentFilter4_);
        intentFilter5_.addAction("me.torrenor.open_tcp_disconnect");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveDisconnectTCPReceiver_, this.intentFilter5_);
        intentFilter6_.addAction("live_is_ready");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveLiveReadyReceiver_, this.intentFilter6_);
        intentFilter8_.addAction("live.ui.closed");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveClosedReceiver_, this.intentFilter8_);
        intentFilter9_.addAction("me.torrenor.open_login_tcp");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveLoginTCPReceiver_, this.intentFilter9_);
        intentFilter10_.addAction("voip.config.changed");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveVoipConfigChangedReceiver_, this.intentFilter10_);
        intentFilter11_.addAction("live.openclose.camera");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveCameraOpenCloseCommandReceiver_, this.intentFilter11_);
        intentFilter12_.addAction("me.torrenor.open_system_call_end");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveSystemCallEndReceiver_, this.intentFilter12_);
        intentFilter13_.addAction("me.torrenor.open_kick_off");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveKickoffReceiver_, this.intentFilter13_);
        intentFilter14_.addAction("system_living");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveSystemLivingReceiver_, this.intentFilter14_);
        intentFilter15_.addAction("live.switch.renderer");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveSwitchRendererReceiver_, this.intentFilter15_);
        intentFilter16_.addAction("me.torrenor.open_torrenor_secretary_information");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveSecretaryInfoReceiver_, this.intentFilter16_);
        intentFilter17_.addAction("live.pause");
        LocalBroadcastManager.getInstance(this).registerReceiver(onRecivePauseReceiver_, this.intentFilter17_);
        intentFilter18_.addAction("interactive_notification");
        // From API 33 a context-registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(onReceiveInteractiveNotificationReceiver_, this.intentFilter18_, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(onReceiveInteractiveNotificationReceiver_, this.intentFilter18_);
        }

        intentFilter19_.addAction("live.call.bubble.click");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveBubbleClickReceiver_, this.intentFilter19_);
        intentFilter20_.addAction("live_notification_accpet");
        LocalBroadcastManager.getInstance(this).registerReceiver(onUserNotificationAcceptReceiver_, this.intentFilter20_);
        intentFilter21_.addAction("live_accpet");
        LocalBroadcastManager.getInstance(this).registerReceiver(onUserAcceptReceiver_, this.intentFilter21_);
        intentFilter22_.addAction("switch_camera");
        LocalBroadcastManager.getInstance(this).registerReceiver(switchCameraReceiver_, this.intentFilter22_);
        intentFilter23_.addAction("live.resume");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReciveResumeReceiver_, this.intentFilter23_);
        intentFilter24_.addAction("live.main.start");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveMainStartReceiver_, this.intentFilter24_);
        intentFilter25_.addAction("live.volume.keyup");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveVolumnKeyUpReceiver_, this.intentFilter25_);
        intentFilter27_.addAction("live.restore");
        LocalBroadcastManager.getInstance(this).registerReceiver(onActivityRestoreReceiver_, this.intentFilter27_);
        // HEADSET_PLUG is a system broadcast, so it can only reach a receiver registered on the
        // context, not a local one.
        intentFilter28_.addAction("android.intent.action.HEADSET_PLUG");
        this.registerReceiver(onReceiveEarPhoneEventReceiver_, this.intentFilter28_);
        intentFilter29_.addAction("live.close");
        LocalBroadcastManager.getInstance(this).registerReceiver(onReceiveCloseReceiver_, this.intentFilter29_);
        // Runs after all receivers exist, so a broadcast sent during startup already has a
        // handler.
        this.afterInject();
    }

    @Override
    public void onCreate() {
        // Receivers and all dependencies are set up before the base onCreate and before doCreate.
        this.init_();
        super.onCreate();
        this.doCreate();
    }

    @Override
    public void onDestroy() {
        Utils.debug("CallService onDestory begin");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiveSwitch2voiceReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveHungupReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveVolumnKeyDownReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveSystemCallCommingReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiveDisconnectTCPReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveLiveReadyReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveClosedReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiveLoginTCPReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveVoipConfigChangedReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveCameraOpenCloseCommandReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveSystemCallEndReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveKickoffReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveSystemLivingReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveSwitchRendererReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiveSecretaryInfoReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onRecivePauseReceiver_);
        // Receivers registered on the context must be removed through the context; the local
        // manager does not know about them.
        this.unregisterReceiver(this.onReceiveInteractiveNotificationReceiver_);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveBubbleClickReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onUserNotificationAcceptReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onUserAcceptReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.switchCameraReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReciveResumeReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveMainStartReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveVolumnKeyUpReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onActivityRestoreReceiver_);
        this.unregisterReceiver(this.onReceiveEarPhoneEventReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.onReceiveCloseReceiver_);
        // Tear-down of the event bus, orientation sensor and camera listener happens after the
        // receivers are gone, so no late broadcast reaches a half-destroyed service.
        this.doDestroy();
        super.onDestroy();
    }

    @Override
    public void setIsSpeedLow(boolean isSpeedLow) {
        this.isSpeedLow = isSpeedLow;
    }

    @Override
    public IVideoRender getPeerRender() {
        return peerRender;
    }

    @Override
    public void setPeerRender(IVideoRender peerRender) {
        // The argument must not be null, because its toString is called for the log; clearing both
        // renders goes through resetRender.
        Utils.debugFormat("CallService setPeerRender render:%s", peerRender.toString());
        this.peerRender = peerRender;
    }

    @Override
    public IVideoRender getMyRender() {
        return myRender;
    }

    @Override
    public void setMyRender(IVideoRender myRender) {
        Utils.debugFormat("CallService setMyRender render:%s", myRender);
        this.myRender = myRender;
    }

    @Override
    public void setLaunchFromBackground(boolean isBackground) {
        // Writes the static flag, so the value stays visible after this instance is gone.
        background = isBackground;
    }

    @Override
    public boolean isLaunchFromBackground() {
        return background;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound; callers reach it
        // through getInstance.
        return null;
    }

    @Override
    public boolean isActivityPause() {
        return isActivityPause;
    }

    @Override
    public boolean isFront() {
        return isFront;
    }

    @Override
    public void setFront(boolean front) {
        isFront = front;
    }

    @Override
    public NetworkType getPeerNetworkType() {
        return peerNetworkType;
    }

    @Override
    public void setPeerNetworkType(NetworkType peerNetworkType) {
        this.peerNetworkType = peerNetworkType;
    }

    /**
     * Startup order matters: the static instance is published so the proxy can reach it, then
     * dependencies are fetched, the idle handler is installed, SDP strings are handed to the IM
     * service, and only then is onStartup queued and the listeners attached.
     */
    void afterInject() {
        instance = this;
        init();

        Utils.debug("CallService service start");
        curState = getIdleStateHandler();

        // VoipAndroid supplies two SDP strings: the first goes to setSDP and the second to
        // setVoipSdp.
        String[] sdp = VoipAndroid.getVoipSdp();
        imService.setSDP(sdp[0]);
        imService.setVoipSdp(sdp[1]);
        // Client mode is 2 when the app was in the background at startup and 1 otherwise.
        imService.setClientMode(MainApp.wasInBackground ? 2 : 1);
        // Queues the first handler's onStartup before the IM callbacks are attached on the next
        // lines.
        startup();
        imService.setCallListener(this);
        imService.setMediaListener(this);
        initOrientationListener();
        cameraHandler.addListener(this);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(new EndCallListener(), PhoneStateListener.LISTEN_CALL_STATE);
        // Picks up a system call that started before the service did.
        isSystemCall = config.isSystemCalling();
        eventSender.register(this);
        Utils.debug("CallService service started");
    }

    /**
     * Fetches the singleton helpers; many take this service as a context, and ContactsActions and
     * SystemActions also take it as their ISystemView callback. Must run before anything reads
     * these fields, including MyVoipImage, which uses systemStatus.
     */
    void init() {
        app = MainApp.getInstance();
        config = ConfigHandler.getInstance_(this);
        voipAndroidManager = VoipAndroidManager.getInstance_(this);
        contactsAction = ContactsActions.getInstance_(this, this);
        device = Device.getInstance(this);
        networkUtils = NetworkUtils.getInstance(this);
        jsonUtils = JsonUtils.getInstance_();
        systemAction = SystemActions.getInstance_(this, this);
        systemStatus = SystemStatus.getInstance_();
        eventSender = EventSender.getInstance_();
        cameraHandler = CameraHandler.getInstance_(this);
        imageUtils = ImageUtils.getInstance_(this);
        languageUtils = LanguageUtils.getInstance_(this);
        speakerHandler = SpeakerHandler.getInstance_(this);
        contactCacheManager = ContactCacheManager.getInstance_(this);
        audioHandler = AudioHandler.getInstance_(this);
        dbHandler = DBHandler.getInstance_(this);
        userHandler = UserHandler.getInstance_(this);
        imService = IMService.getInstance_(this);
        videoMessagePlayUtils = VideoMessagePlayUtils.getInstance_(this);
        windowManager = getWindowManager();
    }

    /**
     * Does nothing without a session id. Otherwise it refreshes or reuses the server addresses,
     * and if the message server already reports a login it only sends a heartbeat.
     */
    private void login() {
        Utils.debug("MessageService login");

        String session = config.getSessionId();
        if (Utils.isNull(session)) {
            Utils.debug("session is null. do not login.");
            return;
        }

        updateServerUrl();
        if (imService.messageServerIsLogined()) {
            Utils.debug("autoLogin cancel.");
            imService.backGroudSendHeartBeat();
        }
    }

    /**
     * A stale server list is fetched again with doGetServerUrl; a current one is used right away
     * to connect to TCP and reload the file-server config.
     */
    private void updateServerUrl() {
        String langCountry = languageUtils.getCurrentLanguage();
        String regionCode = config.getPhoneCode();
        if (checkIsServerOutOfDate()) {
            systemAction.doGetServerUrl(langCountry, regionCode);
        } else {
            systemAction.loginToTcpServer(langCountry, regionCode);
            systemAction.readFileServerConfig();
        }
    }

    /**
     * Returns true (stale) unless both the TCP and file server values are set, neither begins with
     * "[Ljava", and the last update is under 24 hours old.
     */
    private boolean checkIsServerOutOfDate() {
        boolean result = true;
        if (!(Utils.isNull(config.getTcpServer()) || Utils.isNull(config.getFileServer())) &&
                !(config.getTcpServer().startsWith("[Ljava") || config.getFileServer().startsWith("[Ljava"))) {
            long lastTime = config.getServerUpdateTime();
            long timeNow = System.currentTimeMillis();
            long timeDiff = timeNow - lastTime;
            // 86400000 ms is 24 hours; for example, an update 10 hours ago gives a difference of
            // 36000000, which is below the limit, so the cached servers are kept.
            if (timeDiff < 86400000L) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Callers always get the proxy, never the service itself, so a call made while no service is
     * running returns a default instead of failing on a null instance.
     */
    public static ICallService getInstance() {
        if (callServiceProxy == null) {
            callServiceProxy = CallServiceProxy.newInstance();
        }
        return callServiceProxy;
    }

    /**
     * Logs whether the service instance exists on every call, which also shows each proxied call
     * in the log.
     */
    private static ICallService getRealCallServiceInstance() {
        Log.d("CallService", String.format("CallService getRealCallServiceInstance: instance is null : %s", instance == null));
        return instance;
    }

    /**
     * Dynamic proxy for ICallService that looks up the running service on each call and runs the
     * same-named method on it by reflection.
     */
    private static class CallServiceProxy implements InvocationHandler {
        static ICallService newInstance() {
            return (ICallService) Proxy.newProxyInstance(ICallService.class.getClassLoader(),
                    new Class[]{ICallService.class}, new CallServiceProxy());
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            ICallService obj = CallService.getRealCallServiceInstance();
            Class returnType = method.getReturnType();
            Utils.debugFormat("invoke return type: %s", returnType);
            if (obj == null) {
                Log.e("VCloud", "CallService instance is null!!!");
                return defaultValueByType(returnType);
            }

            Class[] paramTypes = method.getParameterTypes();
            Method target = getMethod(obj.getClass(), method.getName(), paramTypes);
            if (target == null) {
                target = getMethod(obj.getClass().getSuperclass(), method.getName(), paramTypes);
            }
            if (target != null) {
                // Declared methods may be non-public, so access checks are switched off before
                // invoking.
                target.setAccessible(true);
                return target.invoke(obj, args);
            }

            return null;
        }

        /**
         * Gives false for boolean, boxed 0 for the integral primitives, 0.0f for float and double,
         * and null for everything else, including void and reference types.
         */
        private Object defaultValueByType(Class type) {
            if (type == boolean.class) {
                return false;
            } else if (type == int.class || type == short.class || type == long.class || type == byte.class || type == char.class) {
                return 0;
            } else if (type == float.class || type == double.class) {
                return 0.0f;
            }
            return null;
        }

        /**
         * Uses getDeclaredMethod, so only methods declared directly on clz are found, not
         * inherited ones; any lookup exception becomes null.
         */
        private Method getMethod(Class clz, String methodName, Class[] args) {
            Method method = null;
            try {
                method = clz.getDeclaredMethod(methodName, args);
            } catch (Exception e) {
            }
            return method;
        }
    }

    /**
     * The listener quantizes the sensor angle to one of four orientations and schedules a change
     * only when the new value differs from the applied one. A reading that returns to the applied
     * orientation cancels any pending change, so brief tilts are ignored.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientationDegree) {
                int currentOrientation = getInaccurateRotateAngle(orientationDegree);
                if (currentOrientation == orientation) {
                    BackgroundExecutor.cancelAll("change_orientation", true);
                    // Minus one means no change is pending.
                    lastUnapliedOrientation = -1;
                } else if (lastUnapliedOrientation != currentOrientation) { // 旋转角度一样，不记录
                    lastUnapliedOrientation = currentOrientation;
                    // Orientation changes are scheduled only while LiveState reports state 1.
                    if (LiveState.getInstance().getState() != 1) {
                        return;
                    }
                    delayChangOrientation(currentOrientation);
                }
            }
        };
        // On devices without a usable sensor the listener stays disabled and orientation keeps its
        // last value, initially 0.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
            Utils.debug("debug:orientationListener enable ");
        } else {
            orientationListener.disable();
            Utils.debug("debug:orientationListener disable");
        }
    }

    /**
     * Debounces orientation changes: each call cancels the pending task tagged
     * "change_orientation" and schedules a new one 200 ms later, so only a value that holds for
     * 200 ms is applied. Does nothing when auto-orientation is off in config.
     */
    private void delayChangOrientation(final int currentOrientation) {
        if (!config.isAutoOrientation()) {
            return;
        }
        BackgroundExecutor.cancelAll("change_orientation", true);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The new orientation is stored first so the re-render below rotates the cached
                // frames with it, and the capture offset then follows the same value.
                orientation = currentOrientation;
                reRenderDecodedData();
                voipAndroidManager.setVideoCaptureRotationOffset(orientation);
            }
        }, "change_orientation", 200l, "", BackgroundExecutor.ThreadType.CALCULATION);
    }

    // 简单的方向方法，判断4个角度
    private int getInaccurateRotateAngle(int orientationdegree) {
        // Maps degrees to 0–3: 45–134 gives 3, 135–224 gives 2, 225–314 gives 1, and 315–359 or
        // 0–44 gives 0. For example, 100 gives 3 and 200 gives 2.
        int curOrientation = 0;
        if (orientationdegree < 315 && orientationdegree >= 45) {
            if (orientationdegree >= 45 && orientationdegree < 135) {
                curOrientation = 3;
            } else if (orientationdegree >= 135 && orientationdegree < 225) {
                curOrientation = 2;
            } else if (orientationdegree >= 225 && orientationdegree < 315) {
                curOrientation = 1;
            }
        } else {
            curOrientation = 0;
        }

        return curOrientation;
    }

    /**
     * Runs the current handler's onStartup from CallEventQueue rather than inside afterInject.
     */
    void startup() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                startup_();
            }
        }, "", true);
    }

    void startup_() {
        Utils.debug("CallService startup");
        curState.onStartup();
    }

    public void doCreate() {
        Utils.debug("CallService onCreate");
    }

    /**
     * Undoes what afterInject attached: the event-bus registration, the orientation sensor and the
     * camera listener.
     */
    public void doDestroy() {
        Utils.debug("CallService service onDestroy");
        eventSender.unregister(this);
        if (orientationListener != null) {
            orientationListener.disable();
        }
        cameraHandler.removeListener(this);
    }

    /**
     * Called straight on the caller's thread, unlike most signalling callbacks, which go through
     * CallEventQueue.
     */
    @Override
    public void audioAccept(int callType, String from, byte[] extraData) {
        curState.audioAccept(callType, from, extraData);
    }

    /**
     * An incoming audio call only stops any audio playback here; the state handler is not told.
     */
    @Override
    public void audioIncoming(int callType, String from, byte[] extraData) {
        if (audioHandler.isPlaying()) {
            audioHandler.stopPlay();
        }
    }

    /**
     * Like the other queued callbacks, the arguments are captured and the underscore method runs
     * from CallEventQueue, where it forwards to the handler that is current at that time.
     */
    @Override
    public void busy(int callType, String from) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.busy_(callType, from);
            }
        }, "", true);
    }

    public void busy_(int callType, String from) {
        curState.busy(callType, from);
    }

    @Override
    public void callAcceptTogether(final int callType, final String from, final byte[] callInfo) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.callAcceptTogether_(callType, from, callInfo);
            }
        }, "", true);
    }

    /**
     * Marks the call as accepted together and stores the room id the IM service now reports in
     * CallState before the handler runs, so the handler can read it.
     */
    public void callAcceptTogether_(int callType, String from, byte[] callInfo) {
        isAcceptTogether = true;
        String roomId = imService.getRoomId();
        CallState.getInstance().setRoomId(roomId);
        Utils.debugFormat("CallService getRoomId after callAcceptTogether >> %s", roomId);
        curState.callAcceptTogether(callType, from, callInfo);
    }

    @Override
    public void gameAccept(int callType, String fromUid, int mediaCode, int portraitType, byte[] extra) {
    }

    @Override
    public void gameAcceptTogether(int callType, String fromUid, int mediaCode, int portraitType, byte[] extra) {
    }

    @Override
    public void gameHangup(int callType, String fromUid, int mediaCode, int portraitType) {
    }

    @Override
    public void gameIncoming(int callType, String fromUid, int mediaCode, int portraitType, byte[] extra) {

    }

    @Override
    public void gameStart(int callType, String fromUid, int mediaCode, int portraitType, String code) {


    }

    /**
     * Passed straight to the handler on the caller's thread.
     */
    @Override
    public void waitingData(int type, String content, int timeout) {
        Utils.debug("CallService waitingData : " + timeout);
        curState.waitingData(type, content, timeout);
    }

    @Override
    public void recoverData(int type, String content) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.recoverData_(type, content);
            }
        }, "", true);
    }

    public void recoverData_(int type, String content) {
        Utils.debug("CallService recoverData");
        curState.recoverData(type, content);
    }

    @Override
    public void hangup(final int callType, final String from) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.hangup_(callType, from);
            }
        }, "", true);
    }

    /**
     * Clears the app's new-live flag before the handler reacts to the remote hangup.
     */
    public void hangup_(int callType, String from) {
        app.isNewLive = false;
        curState.hangup(callType, from);
    }

    /**
     * Forwarded directly, while missVideoCall goes through the queue.
     */
    @Override
    public void missAudioCall(int callType, String from, byte[] callInfo, String messageUUid) {
        curState.missAudioCall(callType, from, callInfo, messageUUid);
    }

    @Override
    public void missGameCall(int callType, String fromUid, int mediaCode, int portraitType, byte[] extra, String messageUUid) {
    }

    @Override
    public void missVideoCall(final int callType, final String from, final byte[] callInfo, final String messageUUid) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.missVideoCall_(callType, from, callInfo, messageUUid);
            }
        }, "", true);
    }

    public void missVideoCall_(int callType, String from, byte[] callInfo, String messageUUid) {
        curState.missVideoCall(callType, from, callInfo, messageUUid);
    }

    @Override
    public void peerAckCall(int callType, String from) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.peerAckCall_(callType, from);
            }
        }, "", true);
    }

    public void peerAckCall_(int callType, String from) {
        curState.peerAckCall(callType, from);
    }

    @Override
    public void peerOffline(int callType, String from) {

        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.peerOffline_(callType, from);
            }
        }, "", true);
    }

    public void peerOffline_(int callType, String from) {
        curState.peerOffline(callType, from);
    }

    @Override
    public void reject(final int callType, final String from) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.reject_(callType, from);
            }
        }, "", true);
    }

    public void reject_(int callType, String from) {
        app.isNewLive = false;
        curState.reject(callType, from);
    }

    @Override
    public void sendMediaDataStart(final int dataType, final String from, final CallType callType, NetworkType netType,
                                   final int clientType, final int clientQuality, final String sdp, final String sysVerion,
                                   final String videoSize, final int bitRates) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.sendMediaDataStart_(dataType, from, callType, netType, clientType, clientQuality, sdp,
                        sysVerion, videoSize, bitRates);
            }
        }, "", true);
    }

    /**
     * Stores the peer network type and decides compatibility mode from the video size before the
     * handler sees the event, so both are ready when the handler starts media.
     */
    public void sendMediaDataStart_(final int dataType, final String from, final CallType callType, NetworkType netType,
                                    final int clientType, final int clientQuality, final String sdp, final String sysVerion,
                                    final String videoSize, final int bitRates) {
        Utils.debug("CallService sendMediaDataStart --CallService : " + netType);
        this.setPeerNetworkType(netType);
        // An empty or null videoSize turns compatibility mode on, and a non-empty one turns it off
        // again.
        isVoipCompatibableMode = TextUtils.isEmpty(videoSize);
        curState.sendMediaDataStart(dataType, from, callType, netType, clientType, clientQuality, sdp, sysVerion, videoSize, bitRates);
    }

    @Override
    public void setQosParameter(final String param) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.setQosParameter_(param);
            }
        }, "", true);
    }

    /**
     * The QoS string is applied to the VoIP engine before the handler sees it.
     */
    public void setQosParameter_(String param) {
        Utils.debug("CallService setQosParameter");
        voipAndroidManager.setQosParam(param);
        curState.setQosParameter(param);
    }

    @Override
    public void serverAckCall(int callType, String from) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.serverAckCall_(callType, from);
            }
        }, "", true);
    }

    public void serverAckCall_(int callType, String from) {
        curState.serverAckCall(callType, from);
    }

    @Override
    public void videoAccept(final int callType, final String from, final byte[] callInfo) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.videoAccept_(callType, from, callInfo);
            }
        }, "", true);
    }

    public void videoAccept_(int callType, String from, byte[] callInfo) {
        curState.videoAccept(callType, from, callInfo);
    }

    @Override
    public void videoIncoming(final int callType, final String from, final byte[] callInfo) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.videoIncoming_(callType, from, callInfo);
            }
        }, "", true);
    }

    /**
     * Frees audio and camera resources before the handler shows the incoming call.
     */
    public void videoIncoming_(int callType, String from, byte[] callInfo) {
        // Sent synchronously, so the receivers of camera.forceclose have run before this method
        // goes on.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent("camera.forceclose"));
        if (audioHandler.isPlaying()) {
            audioHandler.stopPlay();
        }
        videoMessagePlayUtils.stopPlayCurrentVideoAudio();
        Utils.debug("VoipAndroidManager app.wasBackground: " + MainApp.wasInBackground);
        // Audio I/O is disabled while the call only rings.
        voipAndroidManager.enableAudioIO(false);
        // The background flag is only ever set here, never cleared; clearing it is left to other
        // callers of setLaunchFromBackground.
        if (MainApp.wasInBackground) {
            setLaunchFromBackground(true);
        }
        curState.videoIncoming(callType, from, callInfo);
    }

    @Override
    public void groupAccept(int status, String groupId, byte[] extraData) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.groupAccept_(status, groupId, extraData);
            }
        }, "", true);
    }

    public void groupAccept_(int status, String groupId, byte[] extraData) {
        Utils.debugFormat("CallService groupAccept status %d, groupId %s", status, groupId);
        curState.groupAccept(status, groupId, extraData);
    }

    @Override
    public void groupReject(int status, String groupId, byte[] extraData) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.groupReject_(status, groupId, extraData);
            }
        }, "", true);
    }

    public void groupReject_(int status, String groupId, byte[] extraData) {
        Utils.debugFormat("CallService groupReject status %d, groupId %s", status, groupId);
        curState.groupReject(status, groupId, extraData);
    }

    @Override
    public void groupHangup(int status, String groupId, byte[] extraData) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.groupHangup_(status, groupId, extraData);
            }
        }, "", true);
    }

    public void groupHangup_(int status, String groupId, byte[] extraData) {
        Utils.debugFormat("CallService groupHangup status %d, groupId %s", status, groupId);
        curState.groupHangup(status, groupId, extraData);
    }

    @Override
    public void gotRelayServer(final int status, final String roomId, final String relayServer) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.gotRelayServer_(status, roomId, relayServer);
            }
        }, "", true);
    }

    public void gotRelayServer_(int status, String roomId, String relayServer) {
        curState.gotRelayServer(status, roomId, relayServer);
    }

    @Override
    public void liveAccept(final int status, final String roomId, final byte[] extraData) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.liveAccept_(status, roomId, extraData);
            }
        }, "", true);
    }

    public void liveAccept_(int status, String roomId, byte[] extraData) {
        curState.liveAccept(status, roomId, extraData);
    }

    @Override
    public void liveHangup(final int status, final String roomId, final byte[] extraData) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                liveHangup_(status, roomId, extraData);
            }
        }, "", true);
    }

    private void liveHangup_(int status, String roomId, byte[] extraData) {
        curState.liveHangup(status, roomId, extraData);
    }

    @Override
    public AbstractStateHandler getIncomingWaitHandler() {
        return StateIncomingWaitHandler.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getIdleStateHandler() {
        return StateIdleHandler.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getNotificationIncomingHandler() {
        return StateNotificationIncomingHandler.getInstance_(this);
    }

    /**
     * Returns the same handler as getLivingState.
     */
    @Override
    public AbstractStateHandler getIncomingWaitConnectHandler() {
        return StateLivingHandler.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getLivingState() {
        return StateLivingHandler.getInstance_(this);
    }

    /**
     * Returns the idle handler, so a waiting-close state has no handler of its own.
     */
    @Override
    public AbstractStateHandler getWaitingCloseHandler() {
        return StateIdleHandler.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getCallWaitAcceptHandler() {
        return StateCallWaitingAcceptHandler.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getGroupCreateHandler() {
        return StateGroupCreatHandler.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getGroupJoiningHandler() {
        return StateGroupJoiningHandler.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getGroupCallingHandler() {
        return StateGroupCallingHandler.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getGroupLivingHandler() {
        return StateGroupLivingHandler.getInstance_(this);
    }

    @Override
    public AbstractStateHandler getJoinLivingHandler() {
        return StateJoinLivingHandler.getInstance(this);
    }

    @Override
    public void startLiveActivity(CallInfo info) {
    }

    /**
     * Switches handlers: the old one gets onLeave with the new one, then the new one gets onEnter
     * with the old one. curState still points to the old handler while onEnter runs and is
     * replaced only afterwards.
     */
    @Override
    public void setState(AbstractStateHandler state) {
        Utils.debug("CallService state change: " + curState + "->" + state);

        curState.onLeave(state);
        AbstractStateHandler prev = curState;

        Utils.debug("CallService state leave: " + curState);
        state.onEnter(prev);
        curState = state;
        Utils.debug("CallService state enter: " + curState);
    }

    /**
     * The orientation most recently seen but not yet applied, or -1 when nothing is pending.
     */
    private int lastUnapliedOrientation = -1;

    /**
     * Headset events are ignored unless a live call is running. The HEADSET_PLUG extra "state" is
     * 0 when unplugged and non-zero when plugged; a missing extra counts as unplugged.
     */
    void onReceiveEarPhoneEvent(Intent intent) {
        if (living) {
            int state = intent.getIntExtra("state", 0);
            switch (state) {
                case 0: //拔出设备
                    isEarPhone = false;
                    break;
                default: //插入设备
                    isEarPhone = true;
                    break;
            }
            curState.onEarPhoneStateChange(isEarPhone);
            Utils.debug("CallService isEarPhone " + isEarPhone);
            // The handler is told first, then the audio route is switched to match.
            changeSpeaker(isEarPhone);
        }
    }

    void onReceiveKickoff() {
        curState.kickoff();
    }

    public void changeSpeaker(boolean isEarPhone) {
        speakerHandler.changeSpeaker(isEarPhone);
    }

    @Override
    public void onReceiveLiveReady() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveLiveReady_();
            }
        }, "", true);
    }

    /**
     * A pending delayed camera stop is cancelled before the handler reacts to the ready UI.
     */
    public void onReceiveLiveReady_() {
        cameraHandler.cancelStopCamera();
        curState.onLiveReady();
    }

    @Override
    public void finishGroupCall() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.finishGroupCall_();
            }
        }, "", true);
    }

    /**
     * Puts CallState back to Idle only from GroupCalling or GroupLiving, before the handler cleans
     * up.
     */
    public void finishGroupCall_() {
        if (CallState.getInstance().isStatus(CallState.Status.GroupCalling) ||
                CallState.getInstance().isStatus(CallState.Status.GroupLiving)) {
            CallState.getInstance().setStatus(CallState.Status.Idle);
        }
        curState.finishGroupCall();
    }

    public void onReceiveVoipConfigChanged() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveVoipConfigChanged_();
            }
        }, "", true);
    }

    /**
     * A handler that returns false has not applied the new config; the flag remembers this so it
     * can be applied later through isVoipConfigChanged.
     */
    public void onReceiveVoipConfigChanged_() {
        Utils.debug("CallService onReceiveVoipConfigChanged");
        if (!curState.onVoipConfigChanged()) {
            voipConfigChanged = true;
        }
    }

    void onActivityRestore() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onActivityRestore_();
            }
        }, "", true);
    }

    /**
     * Marks the call UI as active before the handler restores its view.
     */
    void onActivityRestore_() {
        Utils.debug("CallService onActivityRestore");
        CallState.getInstance().setMyActivityActive(true);
        curState.onActivityRestore();
    }

    public void onReceiveCommand(final int type, final JSONObject obj) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveCommand_(type, obj);
            }
        }, "", true);
    }

    /**
     * Reads "value", "roomId" and "scene_id" from the command, drops it unless it belongs to the
     * current room or scene, and passes it to the handler.
     */
    public void onReceiveCommand_(int type, JSONObject obj) {
        int value = jsonUtils.getInt(obj, "value");
        String roomId = jsonUtils.getString(obj, "roomId");
        String sceneId = jsonUtils.getString(obj, "scene_id");

        // Commands are kept when either the room id or the scene id matches; both checks treat
        // empty ids as no match.
        if (!isSameRoomId(getRoomId(), roomId) && !isSameSceneId(getSceneId(), sceneId)) {
            Utils.debug("CallService receiveCommand different roomId or sceneId,abandon.");
            return;
        }
        Utils.debugFormat("CallService onReceiveCommand type : %d, value : %d ", type, value);

        // Type 5 carries the peer camera state: value 1 means open, and any other value means
        // closed.
        switch (type) {
            case 5:
                CallState.getInstance().setPeerCameraOpen(value == 1);
                break;
        }
        curState.onCommand(type, obj);
    }

    public void onReceiveCommandByteArray(byte[] bytes) {
        curState.onCommandByteArray(bytes);
    }

    /**
     * Two ids match when they are equal or when one equals the last eight characters of the other.
     * For example, "0000ABCDEFGH" matches "ABCDEFGH"; an empty or null id never matches.
     */
    private boolean isSameRoomId(String roomID1, String roomId2) {
        if (TextUtils.isEmpty(roomID1) || TextUtils.isEmpty(roomId2)) {
            return false;
        }
        if (roomID1.equals(roomId2)) {
            return true;
        }
        if (roomID1.substring(roomID1.length() - 8).equals(roomId2)) {
            return true;
        }
        if (roomId2.substring(roomId2.length() - 8).equals(roomID1)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the last eight characters of the room id when it is longer than eight. For example,
     * "XY1234567890" gives "34567890"; shorter or null ids come back unchanged.
     */
    @Override
    public String getShortRoomId() {
        String shortRoomId = getRoomId();
        if (shortRoomId != null && shortRoomId.length() > 8) {
            shortRoomId = shortRoomId.substring(shortRoomId.length() - 8);
        }
        return shortRoomId;
    }

    private boolean isSameSceneId(String sceneId1, String sceneId2) {
        if (TextUtils.isEmpty(sceneId1) || TextUtils.isEmpty(sceneId2)) {
            return false;
        }
        return sceneId1.equals(sceneId2);
    }

    /**
     * Runs on an event-bus background thread. CallState, render and handler updates are queued,
     * but the float view is updated at once on this thread, so it may react before the queued
     * work.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceiveCameraStatus(final CameraStatusEvent cameraStatusEvent) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Utils.debug("CallService camera status:" + cameraStatusEvent.getData());
                CallState.getInstance().setMyCameraOpen(cameraStatusEvent.getData());
                eventSender.sendLiveMyCameraChangeEvent();
                if (myRender != null) {
                    myRender.videoChanged(cameraStatusEvent.getData());
                }
                curState.onCameraStatusChanged(cameraStatusEvent.getData(), cameraStatusEvent.isNeedToast());
            }
        }, "", true);
        if (floatVideoView != null) {
            floatVideoView.handleMyCameraChanged();
        }
    }

    public void onReceiveHungup() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveHungup_();
            }
        }, "", true);
    }

    /**
     * Clears the new-live flag before the handler processes the hangup the user asked for.
     */
    public void onReceiveHungup_() {
        Utils.debug("CallService onReceiveHungup");
        app.isNewLive = false;
        curState.userHangup();
    }

    void onReceiveBubbleClick() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveBubbleClick_();
            }
        }, "", true);
    }

    @Override
    public void resetCallInfo() {
        callInfoMine = null;
        callInfoPeer = null;
    }

    void onReceiveBubbleClick_() {
        Utils.debug("CallService onReceiveBubbleClick");
        curState.bubbleClick();
    }

    void onReceiveCameraOpenCloseCommand() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveCameraOpenCloseCommand_();
            }
        }, "", true);
    }

    /**
     * Each command toggles the manual-close flag; the new value decides whether the camera is
     * stopped or started with the handler's parameters.
     */
    void onReceiveCameraOpenCloseCommand_() {
        CallState.getInstance().setMyManualCloseCamera(!CallState.getInstance().isMyManualCloseCamera());
        if (CallState.getInstance().isMyManualCloseCamera()) {
            cameraHandler.stopCamera(null);
            CallState.getInstance().setMyCameraOpen(false);
        } else {
            startCamera(curState.getParamsMap());
            CallState.getInstance().setMyCameraOpen(true);
        }
    }

    @Override
    public void onGameClosed(boolean isFinish) {
        curState.onGameClosed(isFinish);
    }

    void onReceiveVolumnKeyDown() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveVolumnKeyDown_();
            }
        }, "", true);
    }

    void onReceiveVolumnKeyDown_() {
        Utils.debug("CallService onReceiveVolumnKeyDown");
        curState.onVolumnKeydown();
    }

    void onReceiveVolumnKeyUp() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveVolumnKeyUp_();
            }
        }, "", true);
    }

    void onReceiveVolumnKeyUp_() {
        Utils.debug("CallService onReceiveVolumnKeyUp");
        curState.onVolumnKeyUp();
    }

    void onReceiveClose() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveClose_();
            }
        }, "", true);
    }

    void onReceiveClose_() {
        Utils.debug("CallService onReceiveClose");
        curState.close();
    }

    void onReceiveClosed() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveClosed_();
            }
        }, "", true);
    }

    void onReceiveClosed_() {
        Utils.debug("CallService onReceiveClosed");
        curState.uiClosed();
    }

    public void onUserAccept(final Intent intent) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onUserAccept_(intent);
            }
        }, "", true);
    }

    /**
     * The video flag defaults to true when the intent lacks it. It is stored before the call info
     * is built, so functionBit in the accept message matches the choice.
     */
    public void onUserAccept_(Intent intent) {
        boolean isVideo = intent.getBooleanExtra("is_video", true);
        CallState.getInstance().setVideoCall(isVideo);
        String extra = intent.getStringExtra("extra");
        curState.onUserAccept(extra);
        imService.acceptVideo(getCallInfoString(extra));
    }

    public void onUserNotificationAccept() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onUserNotificationAccept_();
            }
        }, "", true);
    }

    /**
     * Accepts with call info that has no extra data.
     */
    public void onUserNotificationAccept_() {
        Utils.debug("CallService onUserNotificationAccept");
        imService.acceptVideo(getCallInfoString(null));
    }

    @Override
    public CallEventInfo getLastCallEvent() {
        return lastCallEvent;
    }

    /**
     * Subscribed on a background thread; the event is kept for getLastCallEvent before being
     * queued for the handler.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserCall(final CallEventInfo object) {
        Utils.debug("CallService onUserCall");
        lastCallEvent = object;
        doUserCall(object);
    }

    /**
     * Builds our own call info for an outgoing call from config and the given extra.
     */
    @Override
    public void initCallingCallInfo(String extra) {
        callInfoMine = getCallInfo(extra);
    }

    @Override
    public CallInfo getCallInfoMine() {
        return callInfoMine;
    }

    void doUserCall(final CallEventInfo object) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.doUserCall_(object);
            }
        }, "", true);
    }

    void doUserCall_(CallEventInfo object) {
        curState.onUserCall(object);
    }

    void onReceiveMainStart() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveMainStart_();
            }
        }, "", true);
    }

    void onReceiveMainStart_() {
        Utils.debug("CallService onReceiveMainStart");
        curState.mainStart();
    }

    void onReceiveSwitchRenderer() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveSwitchRenderer_();
            }
        }, "", true);
    }

    /**
     * Redraws our last frame into the own render, for example after views are swapped. Frames with
     * empty data are skipped. If the peer view is blurred, the whole own frame is blurred for this
     * draw, and the blur rectangle is cleared afterwards.
     */
    void onReceiveSwitchRenderer_() {
        Utils.debug("CallService onReceiveSwitchRenderer");
        systemStatus.getLastFrame(new ObjectGetter<VoipImage>() {
            @Override
            public void getter(VoipImage data) {
                if (data.data.length == 0) {
                    return;
                }
                IVideoRender render = getMyRender();
                if (render != null) {
                    if (peerVideoBlur) {
                        render.setBlurRect(0, 0, 1, 1);
                    }
                    render.render(data, true);
                    render.setBlurRect(0, 0, 0, 0);
                }
            }
        });
    }

    @Override
    public void playConnectedAnimation() {
        eventSender.sendLiveFirstVideoFrameEvent();
    }

    private void setRendererAlpha(IVideoRender renderer, float value) {
        if (renderer != null) {
            renderer.setAlpha(value);
        }
    }

    void onRecivePause() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onRecivePause_();
            }
        }, "", true);
    }

    /**
     * CallState is updated before the handler runs, while the local isActivityPause flag is set
     * only after it.
     */
    void onRecivePause_() {
        Utils.debug("CallService onRecivePause");
        CallState.getInstance().setMyActivityActive(false);
        curState.onActivityPause();
        isActivityPause = true;
    }

    void onReciveResume() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReciveResume_();
            }
        }, "", true);
    }

    /**
     * Cached peer frames are redrawn right away so the resumed UI does not start blank; the
     * preview pause flags are then cleared.
     */
    void onReciveResume_() {
        CallState.getInstance().setMyActivityActive(true);
        reRenderDecodedData();
        curState.onActivityResume();
        isActivityPause = false;
        resumePreview();
    }

    void onReceiveSystemCallComming() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveSystemCallComming_();
            }
        }, "", true);
    }

    /**
     * Both the local flag and CallState record the system call before the handler pauses the
     * session.
     */
    void onReceiveSystemCallComming_() {
        Utils.debug("CallService onReceiveSystemCallComming");
        isSystemCall = true;
        CallState.getInstance().setMySystemCall(true);
        curState.onSystemCallStart();
    }

    void onReceiveSystemCallEnd() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveSystemCallEnd_();
            }
        }, "", true);
    }

    void onReceiveSystemCallEnd_() {
        CallState.getInstance().setMySystemCall(false);
        isSystemCall = false;
        curState.onSystemCallEnd();
    }

    void onReceiveSystemLiving() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onReceiveSystemLiving_();
            }
        }, "", true);
    }

    void onReceiveSystemLiving_() {
        CallState.getInstance().setMySystemCall(true);
        isSystemCall = true;
        curState.onSystemLiving();
    }

    @Override
    public void onUserReject() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.onUserReject_();
            }
        }, "", true);
    }

    public void onUserReject_() {
        Utils.debug("CallService user reject");
        app.isNewLive = false;
        imService.reject();
        curState.onUserReject();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserRejectEvent(CallRejectEvent rejectEvent) {
        onUserReject();
    }

    void switchCamera() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.switchCamera_();
            }
        }, "", true);
    }

    void switchCamera_() {
        Utils.debug("CallService switch camera");
        curState.switchCamera();
    }

    @Override
    public void onLiveSwitch() {
        curState.onLiveSwitch();
    }

    /**
     * Keeps the address for the reply: getDeviceTraversingResp_ pairs it with the description
     * returned for the requested device.
     */
    void receiveSecretaryInfo(Intent intent) {
        Utils.debug("CallService receiveSecretaryInfo");
        addressStr = intent.getStringExtra("address");
        String deviceId = intent.getStringExtra("description");
        systemAction.getDeviceTraversing(deviceId);
    }

    void receiveLoginTCP(final Intent intent) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.receiveLoginTCP_(intent);
            }
        }, "", true);
    }

    /**
     * Only a successful TCP login is passed on; failures are ignored here.
     */
    void receiveLoginTCP_(Intent intent) {
        Utils.debug("CallService receiveLoginTCP");
        TCPLoginIntent tcpLogin = TCPLoginIntent.build(intent);
        if (tcpLogin.isSuccess()) {
            curState.onTcpConnected();
        }
    }

    /**
     * Button id 0 accepts with an empty extra and 1 rejects; any other id, including a missing
     * extra (-1), does nothing. Both handled cases also collapse the notification shade.
     */
    void onReceiveInteractiveNotification(Intent intent) {
        int buttonId = intent.getIntExtra("intent_buttonid_tag", -1);
        switch (buttonId) {
            case 0:
                curState.onUserAccept("");
                collapseStatusBar();
                break;
            // Falling through into default only reaches break, so no other action runs.
            case 1:
                onUserReject();
                collapseStatusBar();
            default:
                break;
        }
    }

    /**
     * Closes the notification shade through the hidden StatusBarManager class by reflection; any
     * failure is printed and ignored.
     */
    private void collapseStatusBar() {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        try {
            Object statusBarManager = getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse;

            if (statusBarManager != null) {
                // API 16 and below name the method collapse; later versions use collapsePanels.
                if (currentApiVersion <= 16) {
                    collapse = statusbarManager.getMethod("collapse");
                } else {
                    collapse = statusbarManager.getMethod("collapsePanels");
                }
                collapse.setAccessible(true);
                collapse.invoke(statusBarManager);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void receiveSwitch2voice() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.receiveSwitch2voice_();
            }
        }, "", true);
    }

    void receiveSwitch2voice_() {
        curState.onSwitch2voice();
    }

    void receiveDisconnectTCP(final Intent intent) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.receiveDisconnectTCP_(intent);
            }
        }, "", true);
    }

    void receiveDisconnectTCP_(Intent intent) {
        Utils.debug("CallService receiveDisconnectTCP");
        Utils.debug("Disconnected from tcp");
        curState.onTcpDisconnected();
    }

    /**
     * The reply is handed to the UI thread instead of the call queue.
     */
    @Override
    public void getDeviceTraversingResp(final DeviceTraversingResult res) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.getDeviceTraversingResp_(res);
            }
        });
    }

    @Override
    public void updateLocaleResp(boolean isSuccess) {

    }

    @Override
    public void uploadAvatarResp(String url) {

    }

    @Override
    public void uploadAvatarProgress(int percent) {

    }

    @Override
    public void showPermissionSetting(int type, String action, Map<String, String> params) {

    }

    /**
     * A null result leaves the handler's description unchanged.
     */
    public void getDeviceTraversingResp_(DeviceTraversingResult res) {
        if (res != null) {
            curState.setDescription(addressStr, res.getDescription());
        }
    }

    @Override
    public String getPeerId() {
        return peerId;
    }

    /**
     * Changing the peer drops the cached contact and asks for fresh user info; getNickName reloads
     * the contact lazily.
     */
    @Override
    public void setPeerId(String peerId) {
        this.peerId = peerId;
        this.contact = null;
        contactsAction.getUserInfo(peerId);
    }

    @Override
    public boolean isIncoming() {
        return incoming;
    }

    @Override
    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    @Override
    public void call(final String peerId, final CallEventInfo object) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.call_(peerId, object);
            }
        }, "", true);
    }

    /**
     * Sets the peer, places the video call with our call info, and then stores the room id the IM
     * service assigned, so it must run after videoCall.
     */
    public void call_(String peerId, CallEventInfo object) {
        setPeerId(peerId);
        imService.videoCall(peerId, getCallInfoString(object.getExtra()));
        String roomId = imService.getRoomId();
        CallState.getInstance().setRoomId(roomId);
        Utils.debugFormat("CallService getRoomId after call >> %s", roomId);
    }

    /**
     * Sends our own call info with no extra, together with the room, ssrc and UDP server from the
     * group video result.
     */
    @Override
    public boolean groupCall(String groupId, int contactInnerId, GroupVideoResult groupVideoResult) {
        return imService.groupCall(groupId, groupVideoResult.getRoomId(), groupVideoResult.getSsrc(), contactInnerId, groupVideoResult.getUdpServer(), getCallInfoString(null));
    }

    @Override
    public void acceptCall() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.acceptCall_();
            }
        }, "", true);
    }

    public void acceptCall_() {
        imService.acceptVideo(getCallInfoString(null));
    }

    @Override
    public void rejectCall() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.rejectCall_();
            }
        }, "", true);
    }

    public void rejectCall_() {
        imService.reject();
    }

    @Override
    public void busyCall() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.busyCall_();
            }
        }, "", true);
    }

    public void busyCall_() {
        imService.busyCall();
    }

    /**
     * Reads only the cached contact and does not load it, unlike getNickName; with no contact it
     * returns an empty string.
     */
    @Override
    public String getAvatarUrl() {
        return (contact == null) ? "" : contact.getAvatarUrl();
    }

    @Override
    public String getNickName() {
        // Loads the contact on first use when setPeerId has cleared it; returns an empty string if
        // none is found.
        if (contact == null) contact = userHandler.getUserInfo(peerId);
        return (contact == null) ? "" : contact.getShowName();
    }

    /**
     * Uses the room id cached in CallState; when there is none it asks the IM service and caches
     * the answer. A null answer is cached too, so the next call asks again.
     */
    @Override
    public String getRoomId() {
        String roomId = CallState.getInstance().getRoomId();
        if (roomId != null) {
            return roomId;
        } else {
            Utils.debugFormat("CallService getRoomId");
            roomId = imService.getRoomId();
            CallState.getInstance().setRoomId(roomId);
            Utils.debugFormat("CallService getRoomId result=%s", roomId);
            return roomId;
        }
    }

    @Override
    public String getSceneId() {
        return CallState.getInstance().getSceneId();
    }


    @Override
    public int getContactSetting() {
        return (contact == null) ? 0 : contact.getSetting();
    }

    private String getCallInfoString() {
        return getCallInfoString(null);
    }

    /**
     * Serializes getCallInfo to JSON with JsonProxy.
     */
    private String getCallInfoString(String extraData) {
        CallInfo info = getCallInfo(extraData);
        String jsonData = JsonProxy.toJson(info);
        Utils.debugFormat("CallService callInfoPeer:%s ", jsonData);
        return jsonData;
    }

    /**
     * Fills the call info from the user's config and the app version name, adds the extra and the
     * mode from CallState, and sets functionBit to 0 for a video call and 2 otherwise.
     */
    private CallInfo getCallInfo(String extraData) {
        CallState callState = CallState.getInstance();
        CallInfo info = new CallInfo().
                setId(config.getUid()).
                setNickname(config.getNickname()).
                setMobile(config.getMobile()).
                setCountrycode(config.getPhoneCode()).
                setAvatar_url(config.getAvatarUrl()).
                setVersion(Utils.getVersionName(app.getApplicationContext())).setExtra(extraData).
                setFunctionBit(callState.isVideoCall() ? 0L : 2L);
        info.setMode(CallState.getInstance().getMode());
        return info;
    }

    /**
     * Same shape as getCallInfo, but the id is the group id, there is no extra or mode, and
     * functionBit is fixed at 0.
     */
    private String getGroupCallInfoString(String groupId) {
        CallInfo info = new CallInfo().
                setId(groupId).
                setNickname(config.getNickname()).
                setMobile(config.getMobile()).
                setCountrycode(config.getPhoneCode()).
                setAvatar_url(config.getAvatarUrl()).
                setVersion(Utils.getVersionName(app.getApplicationContext())).
                setFunctionBit(0L);
        String jsonData = JsonProxy.toJson(info);
        Utils.debugFormat("CallService callInfoPeer:%s ", jsonData);
        return jsonData;
    }

    /**
     * Sends the device IP to the IM service twice: once as the local IP and once with the current
     * network type.
     */
    @Override
    public void updateNetwork() {
        Utils.debug("CallService update network");
        imService.setLocalIp(device.getIpAddress());
        imService.setNetwork(true, networkUtils.getNetworkType(), device.getIpAddress(), false);
    }

    /**
     * Decodes UTF-8 JSON bytes into CallInfo; a null array gives null.
     */
    private CallInfo getCallInfo(byte[] callInfo) {
        if (callInfo == null) return null;
        String callInfoStr = new String(callInfo, Charset.forName("UTF-8"));
        Utils.debug("getCallInfoPeer : " + callInfoStr);
        return JsonProxy.fromJson(callInfoStr, CallInfo.class);
    }

    @Override
    public void startLiveCall() {
        Utils.debug("CallService startLiveCall");
        living = true;
        previewPause = false;
    }

    @Override
    public void stopLivingCall() {
        Utils.debug("CallService stopLiveCall");
        living = false;
        previewPause = false;
    }

    @Override
    public void setHasFirstFrame(boolean hasFirstFrame) {
        this.hasFirstFrame = hasFirstFrame;
    }

    /**
     * Clears per-call state after a call ends: camera types go back to front (0), the peer info
     * and live flags are cleared, the proximity power lock is released, the speaker is switched
     * back and the accept-together flag is cleared.
     */
    @Override
    public void reset() {
        previewCameraType = 0;
        peerCameraType = 0;
        callInfoPeer = null;
        living = false;
        previewPause = false;
        app.onProximityChangedNeedPowerLock(false);
        speakerHandler.changeSpeaker(false);
        isAcceptTogether = false;
    }

    @Override
    public void cancelCall() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.cancelCall_();
            }
        }, "", true);
    }

    /**
     * The call info string is turned into bytes with the platform default charset.
     */
    public void cancelCall_() {
        imService.hangup(getCallInfoString().getBytes());
    }


    /**
     * Besides storing the flag, it tells the peer render whether video is now shown, which is the
     * opposite of paused.
     */
    @Override
    public void setPeerVideoPause(boolean peerVideoPause) {
        Utils.debug("CallService peerVideoPause " + peerVideoPause);
        this.peerVideoPause = peerVideoPause;
        IVideoRender peerRender = getPeerRender();
        if (peerRender != null) {
            peerRender.videoChanged(!peerVideoPause);
        }
    }

    /**
     * Freezes the peer view on its last frame, blurred: the blur rectangle is set to the whole
     * frame, the last peer frame is drawn, and the rectangle is cleared. It does nothing while
     * already blurred or when no peer render exists.
     */
    @Override
    public void showLastVideo() {
        if (!peerVideoBlur) {
            IVideoRender peerRender = getPeerRender();
            if (peerRender != null) {
                peerRender.setBlurRect(0, 0, 1, 1);
                peerVideoBlur = true;
                systemStatus.getLastPeerFrame(new ObjectGetter<VoipImage>() {
                    @Override
                    public void getter(VoipImage data) {
                        // Reads the render again inside the getter, because it can change before
                        // the getter runs.
                        IVideoRender peerRender = getPeerRender();
                        peerRender.render(data, false);
                    }
                });
                peerRender.setBlurRect(0, 0, 0, 0);
            }
        }
    }

    public void resetPeerRender() {
        IVideoRender peerRender = getPeerRender();
        peerRender.setBlurRect(0, 0, 0, 0);
    }

    /**
     * Sets the blur area on our render and redraws the last own frame so the change shows without
     * waiting for the next camera frame.
     */
    @Override
    public void setMyBlur(int x1, int y1, int x2, int y2) {
        final IVideoRender render = getMyRender();
        if (render != null) {
            render.setBlurRect(x1, y1, x2, y2);
            systemStatus.getLastFrame(new ObjectGetter<VoipImage>() {
                @Override
                public void getter(VoipImage data) {
                    if (data != null) {
                        if (render != null) {
                            render.render(data, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the blur and redraws the last own frame in the same way as setMyBlur.
     */
    public void setIncomingBlur() {
        final IVideoRender render = getMyRender();
        if (render != null) {
            render.setBlurRect(0, 0, 0, 0);
            systemStatus.getLastFrame(new ObjectGetter<VoipImage>() {
                @Override
                public void getter(VoipImage data) {
                    if (data != null) {
                        if (render != null) {
                            render.render(data, true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void sendSystemMessage(int messageType, int messageServertype, String from, String to, int expired, String pushMessage, String message, String msgUuid) {
        imService.sendSystemMessage(messageType, messageServertype, from, to, expired, pushMessage, message, msgUuid);
    }

    /**
     * Lets both preview and peer frames draw again, even if a flip animation has not reached its
     * halfway point.
     */
    @Override
    public void resumePreview() {
        previewPause = false;
        peerViewPause = false;
    }

    /**
     * Called for each local camera frame. A change between front and rear camera starts a flip
     * animation and holds back drawing until it is half done; otherwise the frame is drawn into
     * our render.
     */
    @Override
    public void onVoipPreviewDataCallback(VoipImage out) {
        // A camera frame means the permission dialog is no longer needed, so the app is asked to
        // close it.
        if (DialogActivity.showCameraPermission) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("live.close_dialog"));
        }

        IVideoRender render = getMyRender();
        if (render != null) {
            render.update();
        }
        // The camera type is compared with the last one seen; for example, a rear frame (1) after
        // front frames (0) starts a flip.
        if (getCameraType(out) != previewCameraType && render != null) {
            Utils.debug("CallService camera turn " + previewCameraType);
            previewCameraType = getCameraType(out);
            lastPreview = out;
            previewPause = true;
            playTurnAnimator(render, lastPreview, true, new GLFlipAnimation.CallBack() {
                @Override
                public void angleChanged(float angle, long timeInDuration, long duration) {
                    // Drawing resumes after half the animation, when the view is edge-on; for
                    // example, with duration 400, time 201 gives 402 > 400 and clears the pause.
                    if (previewPause && 2L * timeInDuration > duration) {
                        Utils.debug("CallService my camera turned");
                        previewPause = false;
                        lastPeerView = null;
                    }
                }
            });
        }
        // Frames that arrive during the first half of the flip are dropped, not queued.
        if (!previewPause && render != null) {
            render.render(out, true);
        }
    }

    /**
     * Front camera is 0 and rear is 1, matching previewCameraType and peerCameraType.
     */
    private int getCameraType(VoipImage voip) {
        return voip.isFrontCamera ? 0 : 1;
    }

    @Override
    public void voiceMessagePlayOver() {
        curState.voiceMessaagePlayOver();
    }

    @Override
    public void clearLastFrames() {
        lastFrames.clear();
    }

    /**
     * Redraws every cached peer frame with the current orientation, holding the map's lock so the
     * decode callback cannot change it meanwhile.
     */
    private void reRenderDecodedData() {
        synchronized (lastFrames) {
            for (MyVoipImage lastFrame : lastFrames.values()) {
                VoipImage voip = lastFrame.getVoipImage(orientation);
                showVoipDecodedData(voip);
            }
        }
    }

    /**
     * Caller must hold the lastFrames lock. A new userId gets a MyVoipImage; an existing one has
     * its frame and original rotation replaced.
     */
    private MyVoipImage cacheVoipImage(VoipImage out) {
        MyVoipImage frame = lastFrames.get(out.userId);
        if (frame == null) {
            frame = new MyVoipImage(out);
            lastFrames.put(out.userId, frame);
        } else {
            frame.setVoipImage(out);
        }
        return frame;
    }

    /**
     * Called for each decoded remote frame. It caches the frame per userId under the map's lock
     * and draws it with the current orientation; frames from userId 0 are also stored as the last
     * peer frame for showLastVideo.
     */
    @Override
    public void onVoipDecodedDataCallback(VoipImage out) {
        synchronized (lastFrames) {
            if (out.userId == 0) {
                systemStatus.setLastPeerFrame(out);
            }
            MyVoipImage frame = cacheVoipImage(out);
            showVoipDecodedData(frame.getVoipImage(orientation));
        }
    }

    /**
     * Marks that video arrived and wakes the peer render, then applies gates in order: low speed,
     * compatibility rotation, not living, peer paused, first frame, camera switch. Only frames
     * that pass all of them are drawn, and any exception is swallowed so a bad frame cannot break
     * the callback.
     */
    private void showVoipDecodedData(VoipImage out) {
        final IVideoRender peerRender = getPeerRender();
        // Set for every decoded frame, before the gates below, so it is true even when the frame
        // is not drawn.
        CallState.getInstance().setFirstVideoReceived(true);
        // 设置视频子主界面有更新
        if (peerRender != null) {
            peerRender.update();
        }
        try {
            if (isSpeedLow) {
                Utils.debug("CallService peer video speed too low");
                return;
            } else {
                // Compatibility mode overrides the rotation on the cached frame object itself.
                if (isVoipCompatibableMode) {
                    out.rotation = 1;
                }
                if (!living) {
                    Utils.debug("CallService peer video not living");
                    return;
                }
                if (peerVideoPause) {
                    Utils.debug("CallService peer video pause");
                    return;
                }

                // The first frame after a reset only starts the connected animation and records
                // the peer camera type; it is not drawn.
                if (!hasFirstFrame) {
                    Utils.debug("CallService receive peer first frame pause");
                    hasFirstFrame = true;
                    peerCameraType = getCameraType(out);
                    playConnectedAnimation();
                    return;
                }
                // When the peer's camera type changes, the peer is marked as using the front or
                // rear camera, the big view switches to the peer, the handler is told, and a flip
                // starts; frames wait until its halfway point.
                if (getPeerRender() != null) {
                    // 对方切换了摄像头
                    if (getCameraType(out) != peerCameraType) {
                        peerCameraType = getCameraType(out);
                        CallState.getInstance().setPeerUserFrontCamera(peerCameraType == 0);

                        Utils.debug("CallService other camera turn");
                        lastPeerView = out;
                        peerViewPause = true;
                        CallState.getInstance().setShowMeInBig(false);
                        curState.stateChanged();
                        playTurnAnimator(peerRender, lastPeerView, false, new GLFlipAnimation.CallBack() {
                            @Override
                            public void angleChanged(float angle, long timeInDuration, long duration) {
                                // Same halfway rule as the preview flip: duration 400 clears after
                                // time 200.
                                if (peerViewPause && timeInDuration > duration / 2L) {
                                    Utils.debug("CallService peer camera turned");
                                    peerViewPause = false;
                                    lastPeerView = null;
                                }
                            }
                        });
                    }
                    if (peerViewPause) {
                        Utils.debug("CallService peerViewPause wait animator over");
                    } else {
                        peerVideoRender(out);
                        // A newly drawn frame replaces the blurred freeze from showLastVideo.
                        peerVideoBlur = false;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only a disable is handled, by freezing the last peer frame; enabling relies on new frames
     * arriving.
     */
    @Override
    public void remoteVideoChanged(boolean enable) {
        Utils.debug("CallSerive remoteVideoChanged " + enable);
        if (!enable)
            showLastVideo();
    }

    private void peerVideoRender(VoipImage out) {
        if (peerRender != null) {
            peerRender.render(out, false);
        }
    }

    /**
     * Starts the render's flip animation with the callback; the frame and side arguments are not
     * read here.
     */
    void playTurnAnimator(IVideoRender render, VoipImage lastData, boolean myVideo, GLFlipAnimation.CallBack callBack) {
        render.startFlipAnimation(callBack);
    }

    /**
     * Posts the retry to the UI thread, so a camera start waiting for a stop to finish never
     * blocks.
     */
    void delayStartCamera(final Map<String, String> params) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.delayStartCamera_(params);
            }
        });
    }

    /**
     * Keeps re-posting itself while a stop is running, then starts the camera with the same
     * parameters.
     */
    void delayStartCamera_(final Map<String, String> params) {
        Utils.debug("CallService startCamera,stopping. delay start");
        if (cameraStopping) {
            delayStartCamera(params);
        } else {
            cameraHandler.startCamera(params, true, true);
        }
    }

    @Override
    public void startCamera(final Map<String, String> params) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.startCamera_(params);
            }
        });
    }

    /**
     * Runs on the UI thread, and goes through the retry path while a stop is in progress.
     */
    public void startCamera_(final Map<String, String> params) {
        Utils.debug("CallService startCamera " + params + "  cameraStopping: " + cameraStopping);
        if (cameraStopping) {
            delayStartCamera(params);
        } else {
            cameraHandler.startCamera(params, true, true);
        }
        Utils.debug("CallService startCamera over");
    }

    @Override
    public void stopCamera() {
        stopCamera(true);
    }

    /**
     * The stopping flag is set around the stop call, so a start requested meanwhile is retried;
     * CallState records the camera as closed afterwards.
     */
    @Override
    public void stopCamera(boolean needToast) {
        Utils.debug("CallService stopCamera");
        cameraStopping = true;
        cameraHandler.stopCamera(null, needToast);
        cameraStopping = false;
        CallState.getInstance().setMyCameraOpen(false);
        Utils.debug("CallService stopCamera over");
    }

    /**
     * The flag stays set until the camera reports completion or an error; both paths mark the
     * camera closed before passing the result on.
     */
    @Override
    public void stopCamera(final VoipComplete callback) {
        cameraStopping = true;
        cameraHandler.stopCamera(new VoipComplete() {
            @Override
            public void onComplete() {
                cameraStopping = false;
                CallState.getInstance().setMyCameraOpen(false);
                if (callback != null)
                    callback.onComplete();
            }

            @Override
            public void onError(int error) {
                cameraStopping = false;
                CallState.getInstance().setMyCameraOpen(false);
                if (callback != null)
                    callback.onError(error);
            }
        });
    }

    @Override
    public NetworkType getOtherSizeNetwork() {
        return otherSizeNettype;
    }

    @Override
    public void setOtherSizeNetwork(NetworkType type) {
        this.otherSizeNettype = type;
    }

    @Override
    public boolean isSystemCall() {
        return isSystemCall;
    }

    @Override
    public CallInfo getCallInfoPeer() {
        return callInfoPeer;
    }

    @Override
    public void setCallInfoPeer(CallInfo callInfoPeer) {
        this.callInfoPeer = callInfoPeer;
    }

    @Override
    public boolean isVoipConfigChanged() {
        return voipConfigChanged;
    }

    @Override
    public void setVoipConfigChanged(boolean b) {
        voipConfigChanged = b;
    }

    @Override
    public void videoDecoededDataReceive(byte[] data, int dataLen, int width) {
    }

    @Override
    public void audioDecoededDataReceive(byte[] data, int bitRate) {

    }

    @Override
    public void audioUndecoededDataReceive(byte[] data, int encodeType, int vad,
                                           long timestamp) {

    }

    @Override
    public void videoUndecoededDataReceive(byte[] data, int encodeType, int keyFrame,
                                           int videoDirection, int camPosition, int fitRate, long timestamp) {
    }

    @Override
    public void mediaAdaptiveInfo(int streamId, AdaptiveInfo info, int adaptiveState) {
    }

    /**
     * Bitrate changes reach only handlers that are StateLivingHandler instances or subclasses of
     * it.
     */
    @Override
    public void mediaAdaptive(int mediaType, int bitRate) {
        if (curState instanceof StateLivingHandler) {
            curState.onBitRateChange(bitRate);
        }
    }

    @Override
    public void mediaSwitch(int mediaType, int mediaSwitch) {
        if (curState instanceof StateLivingHandler) {
            curState.onMediaSwitch(mediaSwitch);
        }
    }

    /**
     * Clears both renders; the log prints "null" for a missing one, so it is safe to call twice.
     */
    @Override
    public void resetRender() {
        Utils.debugFormat("CallService resetRender myRender:%s,peerRender:%s",
                myRender == null ? "null" : myRender.toString(), peerRender == null ? "null" : peerRender.toString());
        myRender = null;
        peerRender = null;
    }

    /**
     * Each start command checks the message server; when it is not logged in, the app is told the
     * service started and a login is attempted. START_STICKY asks the system to restart the
     * service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!imService.messageServerIsLogined()) { // tcp断开了，通知IM重连
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("live.call.service.startup"));
            login();
        }
        return START_STICKY;
    }

    /**
     * Per-user cache entry that holds its own frame object and the rotation the frame arrived
     * with, so it can be rotated again for any orientation without losing the original value.
     */
    public class MyVoipImage {
        /**
         * Depends on systemStatus, so entries can only be created after init has run.
         */
        VoipImage voipImage = systemStatus.newNullFrame();
        int originalRotation; // 记录磐石传过来的原始rotation

        public MyVoipImage(VoipImage frame) {
            setVoipImage(frame);
        }

        /**
         * Hands the incoming frame and the held frame to systemStatus.copyFrame, then records the
         * arrival rotation.
         */
        public void setVoipImage(VoipImage voip) {
            systemStatus.copyFrame(voip, voipImage);
            originalRotation = voip.rotation;
        }

        /**
         * For the rear camera, orientations 1 and 3 swap before being added. For example, original
         * rotation 1 with orientation 3 from the rear camera gives (1 + 1) % 4 = 2, while the
         * front camera gives (1 + 3) % 4 = 0.
         */
        public VoipImage getVoipImage(int orientation) {
            // 后置摄像头左右方向互换
            if (!voipImage.isFrontCamera) {
                switch (orientation) {
                    case 1:
                        orientation = 3;
                        break;
                    case 3:
                        orientation = 1;
                        break;
                }
            }
            // The result is written into the held frame and that same object is returned, so every
            // caller shares it.
            voipImage.rotation = (originalRotation + orientation) % 4;
            return voipImage;
        }
    }

    @Override
    public void startGroupVideo(String groupId, String groupRegion, int seq, boolean needAudit) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.startGroupVideo_(groupId, groupRegion, seq, needAudit);
            }
        }, "", true);
    }

    public void startGroupVideo_(String groupId, String groupRegion, int seq, boolean needAudit) {
        curState.startGroupVideo(groupId, groupRegion, seq, needAudit);
    }

    @Override
    public void joinGroupVideo(String groupId, int contactSeq) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.joinGroupVideo_(groupId, contactSeq);
            }
        }, "", true);
    }

    public void joinGroupVideo_(String groupId, int contactSeq) {
        curState.joinGroupVideo(groupId, contactSeq);
    }

    @Override
    public void watchGroupVideo(String groupId, int contactSeq) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.watchGroupVideo_(groupId, contactSeq);
            }
        }, "", true);
    }

    public void watchGroupVideo_(String groupId, int contactSeq) {
        curState.watchGroupVideo(groupId, contactSeq);
    }

    /**
     * Runs on the caller's thread and then drops the stored group video result.
     */
    @Override
    public void exitGroupVideo(String groupId) {
        curState.exitGroupVideo(groupId);
        groupVideoInfo = null;
    }

    @Override
    public void setMute(boolean isMute) {
        if (isMute) {
            voipAndroidManager.muteVoice();
        } else {
            voipAndroidManager.unMuteVoice();
        }
    }

    /**
     * The flag chooses between the handler's full-screen switch and the one without full screen.
     */
    @Override
    public void rotateCamera(boolean fullScreenWhithHold) {
        if (fullScreenWhithHold)
            curState.switchCamera();
        else
            curState.switchCameraWithoutFullscreen();
    }

    @Override
    public void closeCamera() {
        closeCamera(true);
    }

    /**
     * Marks the camera as closed by the user before stopping it, so later automatic restarts can
     * see the choice.
     */
    @Override
    public void closeCamera(boolean needToast) {
        CallState.getInstance().setMyCameraOpen(false);
        CallState.getInstance().setMyManualCloseCamera(true);
        stopCamera(needToast);
    }

    /**
     * Clears the manual-close mark and starts the camera with the current handler's parameters.
     */
    @Override
    public void openCamera() {
        CallState.getInstance().setMyCameraOpen(true);
        CallState.getInstance().setMyManualCloseCamera(false);
        startCamera(curState.getParamsMap());
    }

    void switchCameraFrontBack(final boolean isFront) {
        UiThreadExecutor.runTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.switchCameraFrontBack_(isFront);
            }
        });
    }

    void switchCameraFrontBack_(boolean isFront) {
        voipAndroidManager.switchCameraFrontBack(isFront);
    }

    @Override
    public boolean isJoinGroupVideo() {
        return isJoinGroupVideo;
    }

    @Override
    public void setIsJoinGroupVideo(boolean isJoin) {
        this.isJoinGroupVideo = isJoin;
    }

    @Override
    public boolean isStartVideoGroup() {
        return isStartGroupVideo;
    }

    @Override
    public void setIsStartVideoGroup(boolean isStart) {
        this.isStartGroupVideo = isStart;
    }

    @Override
    public String getCallingGroupId() {
        return callingGroupId;
    }

    @Override
    public void setCallingGroupId(String callingGroupId) {
        this.callingGroupId = callingGroupId;
    }

    @Override
    public void setNeedAuditOnCreate(boolean needAuditOnCreate) {
        this.needAuditOnCreate = needAuditOnCreate;
    }

    @Override
    public boolean isNeedAuditOnCreate() {
        return needAuditOnCreate;
    }

    /**
     * Returns the same field as getCallingGroupRegion.
     */
    @Override
    public String getCallGroupRegion() {
        return callingGroupRegion;
    }

    @Override
    public String getCallingGroupRegion() {
        return callingGroupRegion;
    }

    @Override
    public void setCallingGroupRegion(String callingGroupRegion) {
        this.callingGroupRegion = callingGroupRegion;
    }

    @Override
    public int getContactInnerId() {
        return callingGroupContactSeq;
    }

    @Override
    public void setContactInnerId(int callingGroupContactSeq) {
        this.callingGroupContactSeq = callingGroupContactSeq;
    }

    public void setGroupVideoInfo(GroupVideoResult resultInfo) {
        groupVideoInfo = resultInfo;
    }

    public GroupVideoResult getGroupVideoInfo() {
        return groupVideoInfo;
    }

    /**
     * Idle only when the idle handler is current and CallState is Idle or WaitingClose; either one
     * alone is not enough.
     */
    @Override
    public boolean isIdle() {
        return curState instanceof StateIdleHandler &&
                (CallState.getInstance().isStatus(CallState.Status.Idle) || CallState.getInstance().isStatus(CallState.Status.WaitingClose));
    }

    @Override
    public void sendCommand(final int event, final int param) {
        curState.sendStatusCommand(event, param);
    }

    @Override
    public void setAcceptTogether(boolean accept) {
        this.isAcceptTogether = accept;
    }

    @Override
    public boolean isAcceptTogether() {
        return this.isAcceptTogether;
    }

    /**
     * region starts as null, so the result is always the configured phone code.
     */
    @Override
    public String getSceneRegion() {
        String region = null;
        if (TextUtils.isEmpty(region)) {
            region = config.getPhoneCode();
        }
        return region;
    }

    @Override
    public void setRemoteVideoLevel(final VoipAndroid.WindowSizeLevel level) {
        curState.setRemoteVideoLevel(level);
    }

    @Override
    public boolean getRelayServer(String roomId, int timeout) {
        return imService.getRelayServer(roomId, timeout);
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Removes and destroys the float window if one exists; the handler is told in every case.
     */
    @Override
    public void closeFloatVideo() {
        if (floatVideoView != null) {
            floatVideoView.destroy();
            windowManager.removeView(floatVideoView);
            floatVideoView = null;
        }
        curState.onFloatVideoClose();
    }

    /**
     * Creates the float window once; a second call while it is open does nothing. The handler is
     * told before the view is built.
     */
    @Override
    public void openFloatVideo() {
        if (floatVideoView == null) {
            curState.onFloatVideoOpen();
            floatVideoView = FloatVideoView.build(CallService.this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            floatVideoView.setLayoutParams(layoutParams);
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
            // From API 26, the floating window uses the application overlay type, from KitKat the
            // toast window type, and older versions use the phone type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // The window never takes focus, so keys still go to the app below, and it keeps the
            // screen on.
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            // Width is a third of the screen and height is width × 1.4777778; for example, a 1080
            // screen gives 360 × 532.
            wmParams.width = config.getScreenWidth() / 3;
            wmParams.height = (int) (wmParams.width * 1.4777778f);
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            windowManager.addView(floatVideoView, wmParams);
            setFloatViewOnTouch(wmParams);
            // Tells CallEventQueue that the "switch2float" step has finished.
            CallEventQueue.getInstance().lastSyncTaskOver("switch2float");
        }
    }

    /**
     * Drag state for the float window: the last raw touch point, the current one, and the touch
     * position inside the view at touch down.
     */
    private int mTouchStartX, mTouchStartY;
    private int mTouchCurrentX, mTouchCurrentY;
    private int mStartX;
    private int mStartY;

    /**
     * Drags the float window by the finger's movement and treats a tap without movement as a
     * request to return to the full live view.
     */
    private void setFloatViewOnTouch(final WindowManager.LayoutParams wmParams) {
        floatVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        mTouchStartX = (int) event.getRawX();
                        mTouchStartY = (int) event.getRawY();
                        mStartX = (int) event.getX();
                        mStartY = (int) event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        mTouchCurrentX = (int) event.getRawX();
                        mTouchCurrentY = (int) event.getRawY();
                        // No drag starts until the finger moves at least Constant.TOUCH_SLOP from
                        // the down point; after that every move is applied.
                        if (!isMove &&
                                Utils.getDistance(new Point(mTouchStartX, mTouchStartY),
                                        new Point(mTouchCurrentX, mTouchCurrentY)) < Constant.TOUCH_SLOP) {
                            break;
                        }
                        isMove = true;
                        // The new position is clamped inside the screen; for example, with screen
                        // width 1080 and window width 360, x stays between 0 and 720.
                        wmParams.x = getActualValue(wmParams.x + mTouchCurrentX - mTouchStartX, 0,
                                config.getScreenWidth() - wmParams.width);
                        wmParams.y = getActualValue(wmParams.y + mTouchCurrentY - mTouchStartY, 0,
                                config.getScreenHeight() - wmParams.height);
                        windowManager.updateViewLayout(floatVideoView, wmParams);
                        // The reference point moves with each update, so every move adds only the
                        // latest change.
                        mTouchStartX = mTouchCurrentX;
                        mTouchStartY = mTouchCurrentY;
                        break;

                    case MotionEvent.ACTION_UP:
                        // A tap that did not move and is not a quick repeat of the "float_click"
                        // tag leaves the float view.
                        if (!isMove) {
                            if (!Utils.isFastDoubleClick("float_click")) {
                                exitFloatVideo();
                            }
                        }
                        break;
                }
                // Returning false leaves the event unconsumed.
                return false;
            }
        });
    }

    @Override
    public boolean startLiveCall(String liveRoom, int csrc, int method, int role, String param, byte[] extraData) {
        return imService.liveCall(liveRoom, csrc, method, role, param, extraData);
    }

    /**
     * Queues the handler's timeout handling for a live call.
     */
    private void startLiveCallOverTime(final String liveRoom) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                startLiveCallOverTime_(liveRoom);
            }
        }, "", true);
    }

    private void startLiveCallOverTime_(String liveRoom) {
        curState.startLiveCallOverTime(liveRoom);
    }

    @Override
    public void liveVideoHangup(String liveRoom, byte[] extraData) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                CallService.this.liveVideoHangup_(liveRoom, extraData);
            }
        }, "", true);
    }

    /**
     * Hangs up through the IM service first and passes its success flag to the handler.
     */
    private void liveVideoHangup_(String liveRoom, byte[] extraData) {
        boolean status = imService.liveHangup(liveRoom, extraData);
        Utils.debugFormat("CallService liveVideoHangup execute success %s", status);
        curState.liveVideoHangup(liveRoom, extraData, status);
    }

    @Override
    @Deprecated
    public void onGenericMessage(MessageHead messageHead, Map params) {
        curState.onGenericMessage(messageHead, params);
    }

    @Override
    public AbstractStateHandler getLivingVideoHandler() {
        return StateLivingVideoHandler.getInstance(this);
    }

    /**
     * Unlike the other handler getters, this one builds a new handler on every call.
     */
    @Override
    public AbstractStateHandler getCreateLiveHandler() {
        return new StateLiveVideoCreateHandler(this);
    }

    @Override
    public void startLiveVideoCall() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                startLiveVideoCall_();
            }
        }, "", true);
    }

    final void startLiveVideoCall_() {
        curState.startLiveVideoCall();
    }

    @Override
    public void joinLiveVideo(String roomId) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                joinLiveVideo_(roomId);
            }
        }, "", true);
    }

    private void joinLiveVideo_(String roomId) {
        curState.joinLiveVideo(roomId);
    }

    /**
     * The room, csrc and other arguments are not passed on; the handler's no-argument request runs
     * on the caller's thread.
     */
    @Override
    public void requestLineMicro(String liveRoom, int csrc, int method, String param, byte[] extraData) {
        curState.requestLineMicro();
    }

    private void requestLineMicro_(String liveRoom, int csrc, int method, String param, byte[] extraData) {
        curState.requestLineMicro(liveRoom, csrc, method, param, extraData);
    }

    @Override
    public AbstractStateHandler getWatchLivingHandler() {
        return StateWatchLivingHandler.getInstance(this);
    }

    @Override
    public void exitWatchLiving() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                exitWatchLiving_();
            }
        }, "", true);
    }

    @Override
    public void onJoinChatRoomResponse(GenericMessage message) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                onJoinChatRoomResponse_(message);
            }
        }, "", true);
    }

    /**
     * The message is removed from LiveState's cache before the handler sees the reply; the same
     * holds for send and leave replies.
     */
    private void onJoinChatRoomResponse_(GenericMessage message) {
        LiveState.getInstance().removeMessageFromCache(message.getId());
        curState.onJoinChatRoomResponse(message);
    }

    @Override
    public void onSendMessageResponse(GenericMessage message) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                onSendMessageResponse_(message);
            }
        }, "", true);
    }

    private void onSendMessageResponse_(GenericMessage message) {
        LiveState.getInstance().removeMessageFromCache(message.getId());
        curState.onSendMessageResponse(message);
    }

    @Override
    public void onReceiveMessage(GenericMessage message) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                onReceiveMessage_(message);
            }
        }, "", true);
    }

    private void onReceiveMessage_(GenericMessage message) {
        curState.onReceiveMessage(message);
    }

    @Override
    public void onLeaveChatRoomResponse(GenericMessage message) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                onLeaveChatRoomResponse_(message);
            }
        }, "", true);
    }

    private void onLeaveChatRoomResponse_(GenericMessage message) {
        LiveState.getInstance().removeMessageFromCache(message.getId());
        curState.onLeaveChatRoomResponse(message);
    }

    @Override
    public void onReceiveSystemMessage(GenericMessage message) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                onReceiveSystemMessage_(message);
            }
        }, "", true);
    }

    private void onReceiveSystemMessage_(GenericMessage message) {
        curState.onReceiveSystemMessage(message);
    }

    final void exitWatchLiving_() {
        curState.exitWatchLiving();
    }

    @Override
    public void doLiveVideoHangup() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                doLiveVideoHangup_();
            }
        }, "", true);
    }

    final void doLiveVideoHangup_() {
        curState.doLiveVideoHangup();
    }

    @Override
    public AbstractStateHandler getRequestLineMicroHandler() {
        return StateRequestLineMicroHandler.getInstance(this);
    }

    @Override
    public void requestLineMicro() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                requestLineMicro_();
            }
        }, "", true);
    }

    public void requestLineMicro_() {
        curState.requestLineMicro();
    }

    @Override
    public void rejectLineMicroRequest() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                rejectLineMicroRequest_();
            }
        }, "", true);
    }

    final void rejectLineMicroRequest_() {
        curState.rejectLineMicroRequest();
    }

    @Override
    public void startLineVideo(final LiveVideoInfo liveVideoInfo) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                startLineVideo_(liveVideoInfo);
            }
        }, "", true);
    }

    private void startLineVideo_(LiveVideoInfo liveVideoInfo) {
        curState.startLineVideo(liveVideoInfo);
    }

    @Override
    public AbstractStateHandler getLineLivingHandler() {
        return StateLineLivingHandler.getInstance(this);
    }

    @Override
    public void startLineMicro(final String chatRoomId, final String userId) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                startLineMicro_(chatRoomId, userId);
            }
        }, "", true);
    }

    private void startLineMicro_(String chatRoomId, String userId) {
        curState.startLineMicro(chatRoomId, userId);
    }

    @Override
    public void exitLineLiving() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                exitLineLiving_();
            }
        }, "", true);
    }

    private void exitLineLiving_() {
        curState.exitLineLiving();
    }

    @Override
    public void hangupOnLine(final String userId, final int innerId, final String stopLinkUserId) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                hangupOneLine_(userId, innerId, stopLinkUserId);
            }
        }, "", true);
    }

    private void hangupOneLine_(String userId, int innerId, String stopLinkUserId) {
        curState.hangupOneLine(userId, innerId, stopLinkUserId);
    }

    @Override
    public void resetLiveVideoState() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                resetLiveVideoState_();
            }
        }, "", true);
    }

    /**
     * Replaces LiveState with a new instance and returns to the idle handler through setState, so
     * the current handler's onLeave still runs.
     */
    final void resetLiveVideoState_() {
        LiveState.newInstance();
        setState(getIdleStateHandler());
    }

    /**
     * Queues a task tagged "showLivingView", then calls goBack2Live directly on the caller's
     * thread.
     */
    @Override
    public void exitFloatVideo() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {

            }
        }, "showLivingView", true);
        curState.goBack2Live();
    }

    /**
     * Clamps target to [min, max]; for example, (-20, 0, 720) gives 0 and (900, 0, 720) gives 720.
     */
    private int getActualValue(int target, int min, int max) {
        return target < min ? min : target > max ? max : target;
    }

    @Override
    public boolean isVideoFloat() {
        return floatVideoView != null;
    }

    /**
     * Runs hangup and reject on the current handler directly, in that order, without the queue.
     */
    @Override
    public void onLogout() {
        curState.userHangup();
        curState.onUserReject();
    }

    @Override
    public void sendCustomCommand(JSONObject data) {
        // Custom JSON commands are sent with command type 10000.
        curState.sendCommand(10000, data);
    }

    @Override
    public void exitLineMicro() {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                exitLineMicro_();
            }
        }, "", true);
    }

    final void exitLineMicro_() {
        curState.exitLineMicro();

    }

    /**
     * Only stops the camera; views and state are left to the handlers.
     */
    @Override
    public void closeLiveView() {
        cameraHandler.stopCamera(null);
    }

    @Override
    public void getOutOneLinePlayer(String stopLinkUserId, int csrc) {
        CallEventQueue.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                getOutOneLinePlayer_(stopLinkUserId, csrc);
            }
        }, "", true);
    }

    private void getOutOneLinePlayer_(String stopLinkUserId, int csrc) {
        curState.getOutOneLinePlayer(stopLinkUserId, csrc);
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    /**
     * Records screen sharing in CallState and then announces it on the event sender.
     */
    @Override
    public void screenShareOnOff(boolean isScreenShare) {
        CallState.getInstance().setScreenShare(isScreenShare);
        eventSender.sendScreenShareEvent(isScreenShare);
    }

    /**
     * Contact of the last call, set by setLastCallContact and read by getLastCallContact; nothing
     * else in this class uses it.
     */
    private DuduContact lastCallContact;

    @Override
    public DuduContact getLastCallContact() {
        return lastCallContact;
    }

    public void setLastCallContact(DuduContact duduContact) {
        lastCallContact = duduContact;
    }

    @Override
    public void switchSpeaker(boolean enable) {
        curState.switchSpeaker(enable);

    }

    /**
     * Redraws the cached peer frames with the current orientation, as after an orientation change.
     */
    @Override
    public void reRenderPeerVideo() {
        reRenderDecodedData();
    }
}
