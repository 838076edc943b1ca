/*
 * A process-wide singleton facade over the IM proxy's user, connect, call, message and media
 * services. The first getInstance_ or newInstance_ call builds it with the application context and
 * runs afterInject. afterInject resolves the helper singletons, initializes the proxy and, only if
 * that succeeds, caches the five services, registers itself with the message manager and pushes
 * the HTTP API, client, app ID, network and crash settings. Most public methods hand their
 * arguments to one cached service and return its result, so they depend on that initialization
 * having succeeded. The network state is cached here so repeated identical updates can be skipped,
 * and each generic message sent also schedules a delayed timeout reply.
 */
package me.torrenor.mobilecg;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.solrofen.im.CallListener;
import com.solrofen.im.CallService;
import com.solrofen.im.ConnectListener;
import com.solrofen.im.ConnectService;
import com.solrofen.im.HttpDownloadListener;
import com.solrofen.im.HttpListener;
import com.solrofen.im.HttpUploadListener;
import com.solrofen.im.MediaListener;
import com.solrofen.im.MediaService;
import com.solrofen.im.MessageListener;
import com.solrofen.im.NetworkType;
import com.solrofen.im.UserAgentProxy;
import com.solrofen.im.UserInfo;
import com.solrofen.im.UserListener;
import com.solrofen.im.UserService;
import com.solrofen.im.generic.BytesMessageListener;
import com.solrofen.im.generic.MapMessageListener;
import com.solrofen.im.generic.MessageHead;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.UUID;

import me.torrenor.mobilecg.actions.HostAction;
import me.torrenor.mobilecg.actions.interfaces.IHost;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.MessageManager;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IMessageManager;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Device;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.SystemUtil;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IDevice;
import me.torrenor.mobilecg.util.interfaces.IFile;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.INetwork;

import org.json.JSONObject;

/**
 * Facade holding the proxy services; its service fields are only usable after afterInject's proxy
 * initialization has succeeded.
 */
public class IMService {

    /**
     * Written only inside the two synchronized factory methods, so it is created at most once per
     * process.
     */
    private static IMService instance_;

    /**
     * These three, mediaService and userService are assigned together in afterInject only when
     * proxy.init returns true.
     */
    private CallService callService;
    private com.solrofen.im.MessageService messageService;
    private ConnectService connectService;

    private MediaService mediaService;

    /**
     * Cached network state compared by setNetwork. With these defaults, a first call
     * setNetwork(false, NETWORK_WIFI, "", false) matches all three and returns false without
     * reaching connectService.
     */
    private boolean networkEnable = false;

    private NetworkType networkType = NetworkType.NETWORK_WIFI;

    private String localIP = "";
    /**
     * Kept after afterInject so the generic message manager can be fetched from it on every
     * generic send or register.
     */
    private UserAgentProxy proxy;

    private UserService userService;

    Context context;

    /**
     * This and the other package-private collaborators below are assigned in init(), before
     * afterInject uses any of them.
     */
    IConfig config;

    IDevice device;

    IEventSender eventSender;

    IFile fileUtils;

    IFileHandler fileHandler;

    IHost hostAction;

    IMessageManager messageManager;

    INetwork network;

    private IMService(Context context) {
        // Only the application context is kept, because the single instance outlives any Activity
        // or Service passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * The null check here holds the class lock, so another thread waits until newInstance_ has
     * finished afterInject and two racing callers still get one instance.
     */
    public static synchronized IMService getInstance_(Context context) {
        if (instance_ == null) {
            return newInstance_(context);
        }
        return instance_;
    }

    /**
     * Re-checks instance_ itself, so a second call returns the existing object and does not run
     * afterInject again.
     */
    public static synchronized IMService newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new IMService(context.getApplicationContext());
            instance_.afterInject();
        }
        return instance_;
    }

    /**
     * Order matters: init() must run first because config, fileUtils and messageManager are read
     * further down and in setBaseInterface.
     */
    void afterInject() {

        init();
        String processName = Utils.getProcessNameByPid(context, android.os.Process.myPid());
        Utils.debug("IMService GET ProcessName in IMService init. NAME : " + processName);

        // This local Device shadows the device field; both come from Device.getInstance with the
        // same context.
        Device device = Device.getInstance(context);
        Utils.debugFormat("IMService init %s %s %d", "2.0.0",
                "torrenor-" + device.getVersionName(), config.getCpuCapacity());
        proxy = UserAgentProxy.getInstance();

        // The app's file directory is passed to proxy.init as its pid path.
        String pidPath = fileUtils.getFileDir();

        // needStartKeepAliveProcess returns false, so -2 is the value that reaches proxy.init.
        int isKeepAlive = -2;
        if (needStartKeepAliveProcess()) {
            isKeepAlive = 0;
        }
        // The version string and "torrenor-" prefix must match the ones logged above. If init
        // returns false, every service field stays null and any later call through them throws
        // NullPointerException.
        if (proxy.init("2.0.0",
                "torrenor-"+ device.getVersionName(),
                config.getCpuCapacity(),
                isKeepAlive, pidPath, context.getPackageName())) {
            Utils.debug("IMService init");
            userService = proxy.getUserService();
            connectService = proxy.getConnectService();
            callService = proxy.getCallService();
            messageService = proxy.getMessageService();
            mediaService = proxy.getMediaService();
            // The message manager receives this instance before setBaseInterface runs, once all
            // services are set.
            messageManager.setIMService(this);
            // Runs only in the success branch because it calls userService and setNetwork, which
            // use the services assigned just above.
            setBaseInterface();
        } else {
            Utils.debug("IMService proxy init fail ...");
        }

        Utils.debug("IMService proxy init success ...");
    }

    private void init() {
        device = Device.getInstance(context);
        config = ConfigHandler.getInstance_(context);
        hostAction = HostAction.getInstance_(context);
        network = NetworkUtils.getInstance(context);
        fileUtils = FileUtils.getInstance_(context);
        fileHandler = FileHandler.getInstance_(context);
        eventSender = EventSender.getInstance_();
        messageManager = MessageManager.getInstance_(context);
    }

    /**
     * Constant false; afterInject's keep-alive flag depends only on this.
     */
    private boolean needStartKeepAliveProcess() {
        return false;
    }

    // Checks whether another process of this app is already listed by "ps"
    private boolean forkStarted() {
        // Runs "ps" and, for each output line containing the package name, reads the second
        // whitespace-separated column as a pid. For example, a line "user 4567 ...
        // me.torrenor.mobilecg:push" while our pid is 1234 gives 4567 != 1234 and returns true. An
        // IOException returns false.
        boolean startFirst = false;
        int pid = android.os.Process.myPid();
        Utils.debug("Fork cur pid:" + pid);
        try {
            java.lang.Process process = Runtime.getRuntime().exec("ps");
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String str = "";
            while ((str = br.readLine()) != null) {
                if (str.contains("me.torrenor.mobilecg")) {
                    String[] items = str.split("\\s+");
                    int forkPid = Integer.parseInt(items[1]);
                    if (forkPid != pid) {
                        startFirst = true;
                        break;
                    }
                }
            }
            return startFirst;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setBaseInterface() {
        // The API base is the current host URL plus "/api", sent with the custom user agent.
        userService.setHttpApi(hostAction.getHostUrl() + "/api", SystemUtil.getCustomUA(), true);

        // device info
        userService.setClientVersion(device.getVersionName());
        userService.setOSInfo("ANDROID-" + Build.DEVICE);

        setAppId(config.getAppId());

        // network info
        networkEnable = network.isNetworkAvailable();
        networkType = network.getNetworkType();
        setNetwork(network.isNetworkAvailable(), network.getNetworkType(), device.getIpAddress(), false);

        //Crash
        userService.setMinidumpPath(fileHandler.getFileDirByType(IFileHandler.DataDir.LOG), "http://crash.example/upload_t",
            device.getVersionName());
    }

    /**
     * Builds a JSON payload of mode, name and session_uuid; if a put fails the exception is only
     * printed and the partial object is still sent.
     */
    public boolean inviteGame(String peer_name, int videocall, int peer_type, int mode, String name, String session_uuid) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mode", mode);
            obj.put("name", name);
            obj.put("session_uuid", session_uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UUID uuid = UUID.randomUUID();
        // The call ID is a random UUID with its hyphens removed, leaving 32 hex characters.
        String uuids = uuid.toString().replace("-", "");
        Utils.debug("inviteGame : " + peer_name + ", " + videocall + ", " + peer_type + ", " + obj.toString());
        return callService.inviteGame(peer_name, uuids, videocall, peer_type, obj.toString().getBytes());
    }

    public boolean acceptGame(String peer_name, int videocall, int peer_type) {
        Utils.debug("acceptGame : " + peer_name + ", " + videocall + ", " + peer_type);
        // Accepting passes no extra payload, unlike inviteGame.
        return callService.acceptGame(peer_name, videocall, peer_type, null);
    }

    public boolean rejectGame(String peer_name, int videocall, int peer_type) {
        Utils.debug("rejectGame : " + peer_name + ", " + videocall + ", " + peer_type);
        return callService.rejectGame(peer_name, videocall, peer_type);
    }

    public boolean hangupGame(String peer_name, int videocall, int peer_type, byte[] data) {
        Utils.debug("hangupGame : " + peer_name + ", " + videocall + ", " + peer_type);
        return callService.hangupGame(peer_name, videocall, peer_type, data);
    }

    public boolean setSDP(String url) {
        return callService.setSDP(url);
    }

    public boolean setVoipSdp(String sdp) {
        return userService.setVoipSdp(sdp);
    }

    /**
     * Delegates to the service's getDetailInfo2, not getDetailInfo.
     */
    public Map<String, String> getDetailInfo() {
        return userService.getDetailInfo2();
    }

    public void destroy() {
        Utils.debug("IMService proxy destroy...");
    }


    public boolean setLogFilePath(String filepath) {
        return userService.setLogFilePath(filepath);
    }

    public boolean setScreenAspect(int value) {
        Utils.debug("setScreenAspect:" + value);
        return userService.setScreenAspect(value);
    }

    public void peerAudioEnabled(boolean state) {
        mediaService.peerAudioEnabled(state);
    }

    public void peerVideoEnabled(boolean state) {
        mediaService.peerVideoEnabled(state);
    }

    public void setHttpApi(String api, String ua, boolean check) {
        userService.setHttpApi(api, ua, check);
    }

    /**
     * The service writes the counts into single-element out arrays; a slot it leaves untouched
     * comes back as -1. Result order is {sent, received}.
     */
    public long[] getTrafficDatas() {
        long[] sent = { -1 };
        long[] receive = { -1 };
        callService.getTransferFlow(sent, receive);
        return new long[] { sent[0], receive[0] };
    }

    public String decryptMessage(String sender, String msg) {
        return userService.decryptMessage(sender, msg);
    }

    public boolean requestForSessionkey(String peer_name, String msg_uuid) {
        return userService.requestForSessionkey(peer_name, msg_uuid);
    }

    public boolean replyForSessionkey(String peer_name, String sendKey, String recvKey, String msg_uuid) {
        return userService.replyForSessionkey(peer_name, sendKey, recvKey, msg_uuid);
    }

    /**
     * Starts at true, so a thrown exception is logged and reported as success.
     */
    public boolean setEncrypt(boolean encrypt) {
        boolean res = true;
        try {
            res = userService.setEncrypt(encrypt);
        } catch (Exception e) {
            Utils.debug("IMService setEncypt error : " + e.getMessage());
            e.printStackTrace();
        }
        return res;
    }

    public boolean setUserKey(String pubKey, String priKey) {
        return userService.setUserKey(pubKey, priKey);
    }

    public boolean setSessionKey(String nameMd5, String pubKey, String sendKey, String recvKey) {
        return userService.setSessionKey(nameMd5, pubKey, sendKey, recvKey);
    }

    public boolean deviceLogin(String nameMd5, String deviceId, String cert, String osVersion) {
        return userService.deviceLogin(nameMd5, deviceId, cert, osVersion);
    }

    public boolean addContact(String mobile) {
        return userService.addContact(mobile);
    }

    public void setUserListener(UserListener listener) {
        userService.setUserListener(listener);
    }


    public UserInfo getUserInfo() {
        return userService.getUserInfo();
    }

    /**
     * Re-applies the HTTP API base before registering, so a host URL that changed since
     * setBaseInterface ran is used.
     */
    public boolean register(String sessionid, String mobile, String deviceType, String appId, String code, String lang, String country,
                            String osVersion, String nickname, String filepath, String sex) {
        userService.setHttpApi(hostAction.getHostUrl() + "/api", SystemUtil.getCustomUA(), true);
        return userService.register(sessionid, mobile, deviceType, appId, code, lang, country, osVersion, nickname, filepath, sex);
    }

    public boolean bindDevice(String sessionid, String mobile, String deviceType, String osVersion, String lang, String country,
                              String appId, String code, String sex) {
        // Same re-application of the host URL as in register, before binding the device.
        userService.setHttpApi(hostAction.getHostUrl() + "/api", SystemUtil.getCustomUA(), true);
        return userService.bindDevice(sessionid, mobile, deviceType, osVersion, lang, country, appId, code, sex);
    }

    public boolean getContacts(String version) {
        return userService.getContacts(version);
    }

    /**
     * Exceptions are logged and swallowed; the cached localIP used by setNetwork is not updated
     * here.
     */
    public void setLocalIp(String ip) {
        try {
            connectService.setLocalIp(ip);
        } catch (Exception e) {
            Utils.debug("IMService setLocalIp error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean udpServerIsConnected() {
        return connectService.udpServerIsConnected();
    }

    public boolean messageServerIsLogined() {
        return connectService.messageServerIsLogined();
    }

    public boolean logoutFromMessageServer() {
        return connectService.logoutFromMessageServer();
    }

    public boolean httpCancel(int id) {
        return connectService.httpCancel(id);
    }

    public void setConnectListener(ConnectListener listener) {
        connectService.setConnectListener(listener);
    }

    public boolean enableUpnp(boolean enable) {
        return connectService.enableUpnp(enable);
    }

    /**
     * Skips the update and returns false when enabled state, type ordinal and IP
     * (case-insensitively) all match the cache, unless forceSet is true. type_ must be non-null
     * since its ordinal is read.
     */
    public boolean setNetwork(boolean enable, NetworkType type_, String ip, boolean forceSet) {
        Utils.debug("setNetwork bEnable: " + enable + " type: " + type_ + " ip: " + ip);
        if (enable == this.networkEnable &&
                this.networkType.ordinal() == type_.ordinal() &&
                this.localIP.equalsIgnoreCase(ip)) {
            Utils.debug("setNetwork no change");
            if(!forceSet) {
                return false;
            }
        }
        // The cache is updated before connectService is called, so it holds the new values even if
        // that call throws and false is returned.
        this.localIP = ip;
        this.networkEnable = enable;
        this.networkType = type_;
        boolean b = false;
        Utils.debug("setNetwork in connectService");
        try {
            b = connectService.setNetwork(enable, type_);
        } catch (Exception e) {
            Utils.debug("IMService setNetwork error : " + e.getMessage());
        }
        return b;
    }

    public boolean httpPost(String url, Map<String, String> params, boolean crypto, HttpListener listener,
            int[] requestId) {
        return connectService.httpPost(url, params, crypto, listener, requestId);
    }

    public boolean httpGet(String url, Map<String, String> params, boolean crypto, HttpListener listener, int[] requestId) {
        return connectService.httpGet(url, params, crypto, listener, requestId);
    }

    public boolean httpUploadResume(String url, String filepath, String field, String dataid, String timestamp,
            Map<String, String> params, Map<String, String> params_nosig, HttpUploadListener listener, int[] requestId) {
        return connectService.httpUploadResume(url, filepath, field, dataid, timestamp, params, params_nosig, listener, requestId);
    }

    public boolean httpUpload(String url, String filepath, String field, Map<String, String> params, boolean crypto,
            HttpUploadListener listener, int[] requestId) {
        return connectService.httpUpload(url, filepath, field, params, crypto, listener, requestId);
    }

    public boolean httpDownload(String url, String filepath, Map<String, String> params, boolean crypto,
            HttpDownloadListener listener, int[] requestId) {
        return connectService.httpDownload(url, filepath, params, crypto, listener, requestId);
    }

    public boolean checkLoginToMessageServer(String nameMd5, String session, String hostname, String lang, String regionCode) {
        return connectService.checkLoginToMessageServer(nameMd5, session, hostname, lang, regionCode);
    }

    public boolean loginToMessageServer(String nameMd5, String session, String hostname, String lang, String regionCode) {
        return connectService.loginToMessageServer(nameMd5, session, hostname, lang, regionCode);
    }

    public boolean videoCall(String peer_name, String data) {
        Utils.debug("videoCall : " + peer_name + ", " + data);
        // data must be non-null; it is encoded with the platform default charset. Like audioCall,
        // each call gets a new 32-character hyphen-free UUID as its ID.
        byte[] req = data.getBytes();
        return callService.videoCall(peer_name, UUID.randomUUID().toString().replace("-", ""), req);
    }

    public boolean groupCall(String groupId, String roomId, int ssrc, int contactInnerId, String udpServer, String data) {
        Utils.debug("groupCall groupId: " + groupId + ", roomId: " + roomId + ", ssrc: " + ssrc + ", contactInnerId: " + contactInnerId + ", udpServer: " + udpServer + ", extra: " + data);
        // The extra data string is sent as bytes alongside the room and UDP server details; data
        // must be non-null.
        byte[] req = data.getBytes();
        return callService.groupCall(groupId, roomId, ssrc, contactInnerId, udpServer, req);
    }

    public boolean audioCall(String peer_name, String data) {
        Utils.debug("audioCall : " + peer_name + ", " + data);
        byte[] req = data.getBytes();
        return callService.audioCall(peer_name, UUID.randomUUID().toString().replace("-", ""), req);
    }

    public boolean acceptVideo(String data) {
        // Both accept methods encode the caller's string with the platform default charset.
        byte[] req = data.getBytes();
        return callService.acceptVideo(req);
    }

    public boolean acceptVoice(String data) {
        byte[] req = data.getBytes();
        return callService.acceptAudio(req);
    }

    public boolean reject() {
        return callService.reject();
    }

    public boolean busyCall() {
        return callService.busyCall();
    }
    
    public boolean hangup(byte[] data) {
        return callService.hangup();
    }

    public void setCallListener(CallListener listener) {
        callService.setCallListener(listener);
    }

    // message
    public boolean sendTextMessageToGroup(String group_name, String text, String msg_uuid, boolean isBackground,
        int service_type) {
        // Group variants of the send methods also pass service_type; user variants do not.
        return messageService.sendTextMessageToGroup(group_name, text, msg_uuid, isBackground, service_type);
    }

    public boolean sendTextMessageToUser(String peer_name, String text, String msg_uuid, boolean isBackground) {
        return messageService.sendTextMessageToUser(peer_name, text, msg_uuid, isBackground);
    }

    public boolean sendImageUrlToGroup(String friends, String urlStr, String msg_uuid, boolean isBackground,
        int service_type) {
        return messageService.sendImageUrlToGroup(friends, urlStr, msg_uuid, isBackground, service_type);
    }

    public boolean sendImageUrlToUser(String to, String imageUrl, String msg_uuid, boolean isBackground) {
        return messageService.sendImageUrlToUser(to, imageUrl, msg_uuid, isBackground);
    }

    public boolean sendAudioMessageToUser(String to, String audioId, String msg_uuid, boolean isBackground) {
        return messageService.sendAudioMessageToUser(to, audioId, msg_uuid, isBackground);
    }

    public boolean sendAudioMessageToGroup(String to, String audioId, String msg_uuid, boolean isBackground, int service_type) {
        return messageService.sendAudioMessageToGroup(to, audioId, msg_uuid, isBackground, service_type);
    }

    public boolean sendContactToUser(String peer_name, String contact, String msg_uuid, boolean isBackground) {
        return messageService.sendContactToUser(peer_name, contact, msg_uuid, isBackground);
    }

    /**
     * The four forward-data methods differ only in which message-service method receives the raw
     * bytes.
     */
    public boolean sendForwardDataToBothUser(String peer_name, byte[] data, String msg_uuid, boolean isBackground) {
        return messageService.sendForwardDataToBothUser(peer_name, data, msg_uuid, isBackground);
    }

    public boolean sendForwardDataToUser(String peer_name, byte[] data, String msg_uuid, boolean isBackground) {
        return messageService.sendForwardDataToUser(peer_name, data, msg_uuid, isBackground);
    }

    public boolean sendForwardDataToGroup(String peer_name, byte[] data, String msg_uuid, boolean isBackground) {
        return messageService.sendForwardDataToGroup(peer_name, data, msg_uuid, isBackground);
    }

    public boolean sendForwardDataInCall(String peer_name, byte[] data, String msg_uuid, boolean isBackground) {
        return messageService.sendForwardDataInCall(peer_name, data, msg_uuid, isBackground);
    }

    public boolean sendVideoMessageToUser(String receiver, String videoId, String snap, String snapSmall, String msg_uuid, boolean isBackground) {
        return messageService.sendVideoMessageToUser(receiver, videoId, snap, snapSmall, msg_uuid, isBackground);
    }

    public boolean sendVideoMessageToGroup(String receiver, String videoId, String snap, String snapSmall, String msg_uuid, boolean isBackground, int service_type) {
        return messageService.sendVideoMessageToGroup(receiver, videoId, snap, snapSmall, msg_uuid, isBackground, service_type);
    }

    public void setMessageListener(MessageListener listener) {
        messageService.setMessageListener(listener);
    }

    /**
     * Reports the message with this ID as received to the message service.
     */
    public boolean messageReceived(long id) {
        return messageService.messageReceived(id);
    }

    public boolean sendEncodedVideoData(byte[] buffer, int length, int width, int height, int frame, int camPosition, int fitRate) {
        return mediaService.sendEncodedVideoData(buffer, length, width, height, frame, camPosition, fitRate);
    }

    public void setMediaListener(MediaListener listener) {
        mediaService.setMediaListener(listener);
    }

    public void enableAudioStream(boolean enable) {
        mediaService.enableAudioStream(enable);
    }

    public void enableVideoStream(boolean enable) {
        mediaService.enableVideoStream(enable);
    }

    public boolean sendSystemMessage(int datasourcetType, int type, String from, String to, long msgId, String tomebody, String body, String msg_uuid) {
        return userService.sendSystemMessage(datasourcetType, type, from, to, msgId, tomebody, body, msg_uuid);
    }

    public String getRoomId() {
        return callService.getRoomId();
    }

    public void backGroudSendHeartBeat() {
        // The heartbeat is requested from the user service first, then a heartbeat-start event is
        // published.
        userService.backGroudSendHeartBeat();
        eventSender.sendHeartBeatStart();
    }

    public void setClientMode(int mode) {
        userService.setClientMode(mode);
    }

    public boolean getRelayServer(String dataid, int room_t) {
        return callService.getRelayServer(dataid, room_t);
    }

    public void setAppId(String appid) {
        try {
            Utils.debugFormat("[cgtest] setAppId: %s", appid);
            // appid must be a decimal integer string; a non-numeric or null value throws, the
            // exception is printed, and no app ID is set.
            userService.setAppID(Integer.parseInt(appid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean liveCall(String roomid, int role, int mode, int cropRate, String txDomain, byte[] data) {
        return callService.liveCall(roomid, role, mode, cropRate, txDomain, data);
    }

    public boolean liveHangup(String roomid, byte[] data) {
        return callService.liveHangup(roomid, data);
    }

    public void registerGenericMessageListener(String service, MessageManager listener) {
        // The same MessageManager is registered for the service under both listener interfaces, so
        // both casts must succeed or a ClassCastException is thrown.
        proxy.getGenericMessageManager().register(service, (BytesMessageListener) listener);
        proxy.getGenericMessageManager().register(service, (MapMessageListener) listener);
    }

    public void sendGenericMessage(MessageHead head, byte[] bytes) {
        proxy.getGenericMessageManager().send(head, bytes);
        // The payload is logged as a string, with "" shown for null bytes.
        Utils.debugFormat("sendGenericMessage service: %s data: %s", head.getService(), bytes != null ? new String(bytes) : "");
        // Every send also schedules the timeout path below, independent of whether a reply
        // arrives.
        delayResponseSendMessage(head, bytes);
    }

    private void delayResponseSendMessage(MessageHead head, byte[] bytes) {
        // Hands the timeout task to the background executor with the message ID, a delay argument
        // of 700, a task name, and the CALCULATION thread type.
        BackgroundExecutor.execute(() -> delayResponseSendMessage_(head, bytes),
                head.getMessageID(),
                700,
                "delay_response_send_message",
                BackgroundExecutor.ThreadType.CALCULATION);
    }

    private void delayResponseSendMessage_(MessageHead head, byte[] bytes) {

        // Looks up which service should receive a reply for the sent message's service.
        String responseServer = messageManager.getResponseServer(head.getService());

        GenericMessage message = new GenericMessage();
        message.setResult(-1);
        // With no response service mapped (null or empty), nothing is delivered. Otherwise the
        // head's service is rewritten, for example from "x" to its mapped "y", and the manager
        // gets a GenericMessage whose result is -1. This changes the caller's head object too.
        if (!TextUtils.isEmpty(responseServer)) {
            head.setService(responseServer);
            messageManager.onOverTimeResponse(head, message.toJson().getBytes());
        }
    }

    public void setLogEnable(boolean enable) {
        // Switches the user service's log printing on or off.
        userService.setLogPrint(enable);
    }

}
