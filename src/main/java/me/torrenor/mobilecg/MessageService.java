/*
 * Runs as a started Android service that keeps the IM connection and the app state in step. It
 * fills its helper fields from singletons, then attaches user and connection listeners to the IM
 * service. It answers their callbacks by updating the stored config and system status, sending
 * local broadcasts and notifying the SDK client. Bind or register results store server addresses
 * and user data. A successful TCP login fetches offline messages and cancels any pending
 * disconnect broadcast. A failed login, connect timeout or kick-off logs out and clears resources.
 * The fields are shared by every callback, so init must finish before any listener is set, and
 * context must be set before the first broadcast.
 */
package me.torrenor.mobilecg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;

import com.solrofen.im.ConnectListener;
import com.solrofen.im.GroupInfo;
import com.solrofen.im.UserInfo;
import com.solrofen.im.UserListener;

import java.util.List;
import java.util.Locale;

import me.torrenor.mobilecg.actions.ConversationActions;
import me.torrenor.mobilecg.actions.DuduMessageActions;
import me.torrenor.mobilecg.actions.MessageUtils;
import me.torrenor.mobilecg.actions.SystemActions;
import me.torrenor.mobilecg.actions.interfaces.IConversationActions;
import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.IMessageUtils;
import me.torrenor.mobilecg.actions.interfaces.ISystemActions;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.LogService;
import me.torrenor.mobilecg.handler.PushHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IPushHandler;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.intent.BindResult;
import me.torrenor.mobilecg.intent.TCPLoginIntent;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.CallUtils;
import me.torrenor.mobilecg.util.Device;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.JsonHandler;
import me.torrenor.mobilecg.util.JsonUtils;
import me.torrenor.mobilecg.util.LanguageUtils;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.NotifyMessageUtils;
import me.torrenor.mobilecg.util.NotifyUtils;
import me.torrenor.mobilecg.util.SystemUtil;
import me.torrenor.mobilecg.util.TimeUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.UtilsImpl;
import me.torrenor.mobilecg.util.interfaces.ICallUtils;
import me.torrenor.mobilecg.util.interfaces.IDevice;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.mobilecg.util.interfaces.IJsonHandler;
import me.torrenor.mobilecg.util.interfaces.IJsonUtils;
import me.torrenor.mobilecg.util.interfaces.ILanguageUtils;
import me.torrenor.mobilecg.util.interfaces.INetwork;
import me.torrenor.mobilecg.util.interfaces.INotifyMessageUtils;
import me.torrenor.mobilecg.util.interfaces.INotifyUtils;
import me.torrenor.mobilecg.util.interfaces.ITimeUtils;
import me.torrenor.mobilecg.util.interfaces.IUtils;
import me.torrenor.mobilecg.viewinterfaces.IConversationView;

/**
 * Implements IConversationView so the action helpers, which init creates with this service as both
 * context and view, can report the offline-message count back through showOfOfflineMessages.
 */
@Keep
public class MessageService extends Service implements IConversationView {

    /**
     * Tag for the delayed disconnect task queued in handleTcpDisconnect; a successful login in
     * handleTcpServerLogin cancels every task under this tag.
     */
    private static final String TCP_DISCONNECT_ID = "tcp_disconnect";
    private static final String RECONNECT_TCP_SERVER = "tcp_reconnect";
    /**
     * init assigns every helper field below during onCreate, and all listeners and handlers read
     * them, so none of those paths may run before init.
     */
    MainApp app;
    IUtils utils;
    IDevice device;                    // 获取设备基本信息设备
    IConfig config;
    ISystemActions systemAction;
    IDuduMessageActions duduMessageActions; // 消息处理
    IConversationActions conversationActions;
    IJsonHandler jsonHandler;          // Json解析处理
    IJsonUtils jsonUtils;
    ITimeUtils mTimeUtils;
    IMessageUtils messageUtils;
    /**
     * IM client that receives the user and connect listeners and supplies login state and the
     * current UserInfo.
     */
    IMService imService;
    ISystemStatus systemStatus;
    IEventSender eventSender;
    /**
     * init replaces the plain NetHandler with the object from
     * NetHandlerRetryInvocationHandler.newInstance, so later calls such as init(sessionId) go
     * through that wrapper.
     */
    INetHandler netHandler;
    ILanguageUtils languageUtils;
    ICallUtils callUtils;
    INetwork network;
    IImageUtils imageUtils;
    ICamera cameraHandler;
    INotifyUtils notifyUtils;
    IDBHandler dbHandler;
    IPushHandler pushHandler;
    IUserHandler userHandler;
    INotifyMessageUtils notifyMessageUtils;

    /**
     * Read and reset only in messageServerDisconnectSuccess; when it is true at a disconnect, a
     * server address request follows and the flag is cleared.
     */
    boolean needReconnect = false;

    /**
     * Set to this in afterInject and used for every LocalBroadcastManager call, so it must be
     * assigned before any listener can fire.
     */
    private Context context;
    LogService logService;

    /**
     * Helpers, receivers and listeners are set up through afterInject before the base onCreate
     * runs, so any event delivered afterwards finds the fields filled.
     */
    public void onCreate() {
        afterInject();
        super.onCreate();
        doCreate();
    }

    /**
     * Order matters: init must come first because each following call uses its fields, and context
     * is assigned before the listeners are set because setIMServiceConnectListener may broadcast
     * at once.
     */
    public void afterInject() {
        init();
        // Resends messages left unsent from an earlier run before any new connection events
        // arrive.
        duduMessageActions.processUnsendDuduMessages();
        Utils.debug("debug: messageservice start...id = " + Thread.currentThread().getId());
        context = this;
        // Asks for offline messages at startup; the helper reports the count back through
        // showOfOfflineMessages.
        conversationActions.getOfflineMessages();
        // Registers for connectivity changes; onDestroy unregisters the same receiver.
        registerReceivers();
        // The connect listener goes before the user listener; its registration may immediately run
        // the login-success path if already logged in.
        setIMServiceConnectListener();
        setIMServiceUserListener();
    }

    /**
     * Each helper comes from its own static getInstance or getInstance_ call, so the service
     * shares objects that other parts of the app also use.
     */
    private void init() {
        app = MainApp.getInstance();
        config = ConfigHandler.getInstance_(this);
        duduMessageActions = DuduMessageActions.getInstance_(this, this);
        conversationActions = ConversationActions.getInstance_(this, this);
        device = Device.getInstance(this);
        network = NetworkUtils.getInstance(this);
        jsonHandler = JsonHandler.getInstance();
        jsonUtils = JsonUtils.getInstance_();
        mTimeUtils = TimeUtils.getInstance_(this);
        messageUtils = MessageUtils.getInstance_(this);
        systemAction = SystemActions.getInstance_(this, this);
        systemStatus = SystemStatus.getInstance_();
        eventSender = EventSender.getInstance_();
        cameraHandler = CameraHandler.getInstance_(this);
        imageUtils = ImageUtils.getInstance_(this);
        languageUtils = LanguageUtils.getInstance_(this);
        utils = UtilsImpl.getInstance_(this);
        logService = LogService.getInstance_();
        callUtils = CallUtils.getInstance_(this);
        notifyUtils = NotifyUtils.getInstance_(this);
        dbHandler = DBHandler.getInstance_(this);
        pushHandler = PushHandler.getInstance_(this);
        userHandler = UserHandler.getInstance_(this);
        imService = IMService.getInstance_(this);
        netHandler = NetHandler.getInstance_(this);
        // Must follow the previous line: the wrapper receives the plain handler and the cast keeps
        // the INetHandler type for callers.
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        notifyMessageUtils = NotifyMessageUtils.getInstance_(this);
    }

    /**
     * The service is only started, never bound; a client calling bindService receives no binder.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Each start request also starts CallService. The return value 1 is Service.START_STICKY, so
     * the system restarts the service after it is killed, passing a null intent.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        Utils.debug("MessageService start");
        Intent intent1 = new Intent(this, CallService.class);
        startService(intent1);
        return 1;
    }

    /**
     * Unregisters the receiver registered in afterInject; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void onDestroy() {
        unRegisterReceivers();
        Utils.debug("debug: messageservice stop...");
        logService.onDestroy();
        super.onDestroy();
    }

    /**
     * Kept as a field so onDestroy can unregister the same instance.
     */
    private NetReceiver netReceiver;

    private void registerReceivers() {
        // Since Android 7 the connectivity broadcast reaches only receivers registered at run time.
        netReceiver = new NetReceiver();
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unRegisterReceivers() {
        unregisterReceiver(netReceiver);
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    public void doCreate() {
        super.onCreate();
    }

    /**
     * Only systemNotify, the bind and register callbacks and updateSessionKey do work; the other
     * callbacks are left empty and their events are dropped.
     */
    private void setIMServiceUserListener() {
        imService.setUserListener(new UserListener() {
            @Override
            public void userAddedToGroup(long uuid, String content, String content2, String content3, long timestampLong) {}

            @Override
            public void userRegisterNotify(long uuid, String content, String content2, String content3, String content4, long timestampLong) {}

            @Override
            public void userUpdate(long uuid, String userId, String ip, long timestampLong) {}

            @Override
            public void userDeletedFromGroup( long uuid, String content, String content2, String content3, long timestampLong) {}

            @Override
            public void userExitFromGroup( long uuid, String content, String content2, String content3, long timestampLong) {}

            @Override
            public void systemNotify(long uuid, String from, String userId, String content, long timestampLong, String msg_uuid) {
                // System notifications are ignored while offline messages load;
                // handleTcpServerLogin sets that flag on a successful login.
                if (!app.isLoadingOfflineMsg()) {
                    // Reports the message uuid to the IM service before handling it.
                    imService.messageReceived(uuid);
                    boolean refreshConv = notifyMessageUtils.handleSystemNotifyMessage(uuid, from, userId, content, timestampLong, msg_uuid);
                    // Message and conversation events are sent only when the handler reports that
                    // the conversation changed.
                    if (refreshConv) {
                        eventSender.messageUpdate();
                        eventSender.conversationUpdate();
                    }
                }
            }

            @Override
            public void groupUpdate(long uuid, String content, String content2, long timestampLong) {

            }

            @Override
            public void groupDismiss(long uuid, String content, String content2, long timestampLong) {
            }

            @Override
            public void groupCreate(long uuid, String content, String content2, long timestampLong) {

            }

            @Override
            public void deviceLoginSuccess(int arg0, String arg1) {
            }

            @Override
            public void deviceLoginStart(int arg0, String arg1) {
            }

            @Override
            public void deviceLoginError(int arg0, String arg1) {
            }

            @Override
            public void contactsGetSuccess(int arg0, String arg1, List<UserInfo> arg2, List<GroupInfo> arg3) {
            }

            @Override
            public void contactsGetStart(int arg0, String arg1) {
            }

            @Override
            public void contactsGetError(int arg0, String arg1) {
            }

            @Override
            public void contactAddSuccess(int arg0, String arg1, UserInfo arg2) {
            }

            @Override
            public void contactAddStart(int arg0, String arg1) {
            }

            @Override
            public void contactAddError(int arg0, String arg1) {
            }

            @Override
            public void bindDeviceSuccess(int status, String arg0, String tcpServers, String fileServers) {
                Utils.debug("debug:bindDeviceSuccess status = " + status + ",arg1 = " + arg0 + ",tcpServers="
                        + tcpServers + "fileServer = " + fileServers);
                // Stores the server lists returned by the bind, together with the time they were
                // received.
                config.setTcpServer(tcpServers);
                config.setFileServer(fileServers);
                config.setServerUpdateTime(System.currentTimeMillis());
                // Saves the user data and push token, then broadcasts a successful BindResult.
                handleBindDevice(status, true);
                // The locale is applied again only when the user picked a language explicitly in
                // the config.
                if (Utils.isNotNull(config.getSelectedLanguage())) {
                    Locale locale = new Locale(languageUtils.getCurrentLanguage(), languageUtils.getCurrentCountry());
                    Utils.debug("updateLocale bindDeviceSuccess : " + locale.toString());
                    systemAction.updateLocale(locale);
                }
            }

            @Override
            public void bindDeviceStart(int arg0, String arg1) {
            }

            @Override
            public void bindDeviceError(int status, String errorMsg) {
                // A failed bind only broadcasts a failed BindResult; saved login data and the push
                // token are left as they were.
                handleBindDevice(status, false);
            }

            // A uid with no stored contact is ignored. Each key that Utils.isNull rejects leaves
            // the stored key unchanged, and the contact is written back even if neither key
            // changed.
            @Override
            public void updateSessionKey(String uid, String aesKey, String sendKey, String recvKey) {
                DuduContact data = dbHandler.getDuduContact(uid);
                if (data != null) {
                    if (!Utils.isNull(sendKey)) {
                        data.setSessionSendKey(sendKey);
                    }

                    if (!Utils.isNull(recvKey)) {
                        data.setSessionReceiveKey(recvKey);
                    }
                    dbHandler.updateDuduContact(data);
                }
            }

            @Override
            public void getMessageServerStart(int status, String errorMsg) {

            }

            @Override
            public void getMessageServerSuccess(int status, String errorMsg) {

            }

            @Override
            public void getMessageServerError(int status, String errorMsg) {

            }

            @Override
            public void registerStart(int status, String message) {


            }

            @Override
            public void registerSuccess(int status, String message, String tcpServers, String fileServers) {
                Utils.debug("registerSuccess : status = " + status + ", message = " + message + ", tcpServers = " + tcpServers + ", fileServers = " + fileServers);
                // Registration success takes the same path as a bind, storing the servers and user
                // data.
                bindDeviceSuccess(status, message, tcpServers, fileServers);
            }

            @Override
            public void registerError(int status, String message) {
                Utils.debug("registerError : " + status + ", " + message);
                // Registration failure takes the bind-failure path, broadcasting a failed
                // BindResult.
                bindDeviceError(status, message);
            }
        });
    }

    /**
     * Most callbacks only log. Heartbeat and connect results update the status and send network
     * broadcasts, login results run the login handlers, and disconnect and kick-off results run
     * the logout paths.
     */
    private void setIMServiceConnectListener() {
        Utils.debug("setIMServiceConnectListener");

        imService.setConnectListener(new ConnectListener() {
            public void udpServerConnectSuccess(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener udpServerConnectSuccess status: %d message: %s", status, message);
            }

            public void udpServerConnectError(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener udpServerConnectError status: %d message: %s", status, message);
            }

            public void udpServerDisconnectSuccess(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener udpServerDisconnectSuccess status: %d message: %s", status, message);
            }

            public void udpServerDisconnectError(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener udpServerDisconnectError status: %d message: %s", status, message);
            }

            public void p2pConnectSuccess(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener p2pConnectSuccess status: %d message: %s", status, message);
            }

            public void p2pConnectError(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener p2pConnectError status: %d message: %s", status, message);
            }

            public void p2pDisconnectSuccess(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener p2pDisconnectSuccess status: %d message: %s", status, message);
            }

            public void tcpServerHeartbeatSuccess(int status, String message) {
                Utils.debug("IMServiceConnectListener tcpServerHeartbeatSuccess : " + status + ", " + message);

                // A heartbeat sets status 2, the same value as a successful login. The heartbeat
                // flag keeps the SDK client from being notified; only the local broadcast goes
                // out.
                config.setStatus(2);
                sendNetStatusNotification(true, true);
                systemStatus.setTcpConnected(true);
            }

            public void tcpServerHeartbeatError(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener tcpServerHeartbeatError status: %d message: %s", status, message);
            }

            public void tcpServerHeartbeating(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener tcpServerHeartbeating status: %d message: %s", status, message);
            }

            public void messageServerLoginStart(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener messageServerLoginStart status: %d message: %s", status, message);
            }

            public void messageServerLoginSuccess(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener messageServerLoginSuccess status: %d message: %s", status, message);
                handleMessageServerLoginSuccess();
            }

            public void messageServerLoginError(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener messageServerLoginError status: %d message: %s", status, message);
                // A login error counts as a failed TCP login and runs logoutAndClear.
                handleTcpServerLogin(false, status);
            }

            public void messageServerConnectStart(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener messageServerConnectStart status: %d message: %s", status, message);
            }

            public void messageServerConnectTimeout(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener messageServerConnectTimeout status: %d message: %s", status, message);
                // A connect timeout also counts as a failed login, so it clears the session just
                // like a login error.
                handleTcpServerLogin(false, status);
            }

            public void messageServerConnectSuccess(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener messageServerConnectSuccess status: %d message: %s", status, message);
            }

            public void messageServerConnectError(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener messageServerConnectError status: %d message: %s", status, message);
                // A connect error sets status 0 and sends a non-heartbeat notification, so the SDK
                // client and the local receivers both learn the connection is down.
                config.setStatus(0);
                sendNetStatusNotification(false, false);
                systemStatus.setTcpConnected(false);
            }

            public void messageServerDisconnectStart(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener messageServerDisconnectStart status: %d message: %s", status, message);
            }

            public void messageServerDisconnectSuccess(int status, String message) {
                Utils.debug("IMServiceConnectListener MessageServer Disconnect Success.");
                systemStatus.setTcpConnected(false);
                // The SDK client hears about the loss at once, while the disconnect broadcast
                // waits five seconds.
                handleTcpDisconnect();
                handleLogoutResult();
                // Client mode comes from MainApp.wasInBackground: 2 when it is set, otherwise 1.
                imService.setClientMode(MainApp.wasInBackground ? 2 : 1);

                if (needReconnect) {
                    // Cleared before the request so a later disconnect does not request the server
                    // address again.
                    needReconnect = false;
                    String langCountry = languageUtils.getCurrentLanguage();
                    String regionCode = config.getPhoneCode();
                    systemAction.doGetServerUrl(langCountry, regionCode);
                }
            }

            public void messageServerDisconnectError(int status, String message) {
                Utils.debugFormat("IMServiceConnectListener messageServerDisconnectError status: %d message: %s", status, message);
                // A failed disconnect still broadcasts the logout result and marks TCP as not
                // connected.
                handleLogoutResult();
            }

            public void messageServerKickoff(int status, String message) {
                Utils.debug("IMServiceConnectListener messageServerKickoff : " + status + ", " + message);
                // A kick-off logs out, clears state and asks the SDK client to show a dialog.
                handleKickOff(true);
            }
        });

        // If the IM service logged in before this listener was attached, the success callback has
        // already been missed, so the success path runs here.
        if (imService.messageServerIsLogined()) {
            handleMessageServerLoginSuccess();
        }
    }

    /**
     * Sets status 2 and applies the locale again when the config says the language changed, then
     * runs the shared login path with code 200 as the result code.
     */
    void handleMessageServerLoginSuccess() {
        config.setStatus(2);
        if (config.getLanguageLocaleChanged()) {
            Locale locale = new Locale(languageUtils.getCurrentLanguage(), languageUtils.getCurrentCountry());
            Utils.debug("updateLocale messageServerLoginSuccess : " + locale.toString());
            systemAction.updateLocale(locale);
        }

        handleTcpServerLogin(true, 200);
    }

    /**
     * Session data is cleared before the SDK client is told, so its handlers see the logged-out
     * state.
     */
    private void handleKickOff(boolean needDialog) {
        Utils.debug("handleKickOff needDialog : " + needDialog);

        logoutAndClear();
        CGSDKClientImpl.getInternalInstance().notifyKickedOff(needDialog);
    }

    /**
     * Logs out of the message server, stops camera and audio, removes the stored last-user data,
     * status and message caches, cancels every notification and ends calls in CallService.
     */
    private void logoutAndClear() {
        imService.logoutFromMessageServer();
        clearResource();
        SystemUtil.clearLastUserInfo();
        systemStatus.clear();
        messageUtils.clear();
        notifyUtils.cancelAllNotification();
        CallService.getInstance().onLogout();
    }

    /**
     * Stops the camera, passing null, and turns off audio input and output.
     */
    private void clearResource() {
        cameraHandler.stopCamera(null);
        VoipAndroidManager.getInstance_(getApplicationContext()).disableAudioIO();

    }

    /**
     * For a heartbeat (true, true) only the local broadcast goes out; for a connect error (false,
     * false) the SDK client is notified too. The extras is_succ and is_heart_beat carry both
     * flags.
     */
    private void sendNetStatusNotification(boolean isSucc, boolean isHeartBeat) {
        if (!isHeartBeat) {
            CGSDKClientImpl.getInternalInstance().notifyTcpConnection(isSucc);
        }

        Intent broadIntent = new Intent("me.torrenor.open_net_status");
        broadIntent.putExtra("is_succ", isSucc);
        broadIntent.putExtra("is_heart_beat", isHeartBeat);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadIntent);
    }

    /**
     * On success the user data is saved before the push token update. The BindResult broadcast
     * goes out in both cases and always carries imService.getUserInfo(), even after a failure.
     */
    private void handleBindDevice(int status, boolean isSucc) {
        Utils.debug("debug:BindDeviceResult:" + isSucc + "," + status);
        if (isSucc) {
            saveLoginInfo();
            pushHandler.updateToken();
        }

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(
                        new BindResult()
                                .setStatus(status)
                                .setSuccess(isSucc)
                                .setUserInfo(imService.getUserInfo())
                                .getIntent_());
    }

    /**
     * Expects imService.getUserInfo() to return a value; a null result would throw at the first
     * read. The account counts as changed when it can no longer be modified, and verification is
     * true only when getMobileVerify() equals 1.
     */
    private void saveLoginInfo() {
        UserInfo info = imService.getUserInfo();
        config.setUid(info.getNameMd5());
        config.setNickname(info.getNickname());
        config.setAvatarUrl(info.getAvatarUrl());
        config.setSignature(info.getSignature());
        config.setSex(info.getSex());
        config.setPublicKey(info.getPublicKey());
        config.setPrivateKey(info.getPrivateKey());
        config.setUserInfoVerified(info.getMobileVerify() == 1);
        config.setTorreNorId(info.getAccount());
        config.setTorreNorIdChanged(!info.getCanAccountModify());
        config.setLoginSuccess(true);

        Utils.debug("debug:info.getCanAccountModify=" + info.getCanAccountModify());
        // Passes the session id to the network handler through the wrapper set up in init.
        netHandler.init(info.getSessionId());
    }

    /**
     * The delayed task runs on a CALCULATION thread after 5000 ms under TCP_DISCONNECT_ID.
     */
    public void handleTcpDisconnect() {
        CGSDKClientImpl.getInternalInstance().notifyTcpConnection(false);
        // Delayed so that a successful re-login can cancel the disconnect broadcast
        BackgroundExecutor.execute(() -> handleTcpDisconnect_(), TCP_DISCONNECT_ID, 5000L, "", BackgroundExecutor.ThreadType.CALCULATION);
    }

    /**
     * Public so the delayed task can call it; it sends the disconnect broadcast only.
     */
    public void handleTcpDisconnect_() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.torrenor.open_tcp_disconnect"));
    }

    /**
     * Besides the broadcast, it marks TCP as disconnected, so callers need not do so.
     */
    private void handleLogoutResult() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("me.torrenor.open_logout_result"));
        systemStatus.setTcpConnected(false);
    }

    /**
     * Shared end point for every login result. Success clears pending notifications, starts the
     * offline fetch and refreshes the push token. Failure logs out and clears state. Both paths
     * then send the TCPLoginIntent broadcast and the SDK connection state.
     */
    private void handleTcpServerLogin(boolean isSucc, int errorCode) {
        Utils.debug("TCP login isSucc ---> " + isSucc + ", " + errorCode);
        // Loading starts only on success and ends in showOfOfflineMessages_, after the offline
        // fetch reports back. On failure no fetch runs, so the loading state is ended here.
        sendLoadingBroadcast(isSucc);
        systemStatus.setTcpConnected(isSucc);
        if (isSucc) {
            // Pending notifications are cleared because the live connection now delivers messages.
            notifyUtils.cancelIncomingNotification();
            pushHandler.clearNotification();
            // This flag makes systemNotify ignore system notifications while the offline fetch
            // runs.
            app.setLoadingOfflineMsg(true);
            conversationActions.getOfflineMessages();
            pushHandler.updateToken();
            // Drops the disconnect broadcast queued by handleTcpDisconnect, so a quick re-login
            // shows no disconnect.
            BackgroundExecutor.cancelAll(TCP_DISCONNECT_ID, true);
            // The SDK client gets code 0 on success, while the local TCPLoginIntent carries the
            // errorCode argument, 200 when called from handleMessageServerLoginSuccess.
            CGSDKClientImpl.getInternalInstance().notifyTcpLogin(true, 0);
        } else {
            Utils.debug("TCP login status ---> " + errorCode);
            logoutAndClear();
            CGSDKClientImpl.getInternalInstance().notifyTcpLogin(false, errorCode);
        }

        Intent broadIntent = new TCPLoginIntent().setErrorCode(errorCode).setSuccess(isSucc).getIntent_();
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadIntent);
        CGSDKClientImpl.getInternalInstance().notifyTcpConnection(isSucc);
    }

    /**
     * Called by the conversation helper, possibly off the main thread, so the handling is posted
     * to the UI thread.
     */
    @Override
    public void showOfOfflineMessages(int number) {
        UiThreadExecutor.runTask(() -> showOfOfflineMessages_(number));
    }

    /**
     * Always returns null here, so callers must accept a null list.
     */
    @Override
    @Deprecated
    public List<DuduMessage> getShowingMessages() {
        return null;
    }

    /**
     * Always ends the loading state begun in handleTcpServerLogin. A count of 0 stops there, while
     * a count of 3 also refreshes conversations.
     */
    public void showOfOfflineMessages_(int number) {
        Utils.debug("showOfOfflineMessages " + number);
        sendLoadingBroadcast(false);

        if (number > 0) {
            eventSender.conversationUpdate();
        }
    }

    /**
     * The loading state goes out through eventSender rather than through LocalBroadcastManager.
     */
    private void sendLoadingBroadcast(boolean isLoading) {
        eventSender.sendLoadingStatus(isLoading);
    }
}
