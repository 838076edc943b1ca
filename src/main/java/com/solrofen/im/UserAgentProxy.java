/*
 * Acts as the single gateway between Java and the native hwnetwork library: every native entry
 * point is declared here, and all but a few global settings take the agent handle that initNative
 * returned. init creates that handle once, starts three native processing loops on their own
 * threads and enables the lazily built service facades (user, connect, message, call, media,
 * generic messages), which call back into this object through getUserAgentPtr. destory releases
 * the handle and drops the cached facades, after which init can run again. The facade getters
 * throw ProxyNoInitializationException while the handle is not positive.
 */
package com.solrofen.im;

import com.solrofen.im.generic.GenericMessageListener;
import com.solrofen.im.generic.MessageHead;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserAgentProxy {
    static {
        try {
            System.loadLibrary("hwnetwork");
        } catch (Throwable e) {
        }
    }
    /**
     * Created eagerly at class initialisation, after the library load above, because static
     * initialisers run in textual order.
     */
    private static UserAgentProxy instance = new UserAgentProxy();
    /**
     * Native agent handle: 0 before init and after destory, positive while an agent exists. Every
     * check in this class treats a value <= 0 as not initialised.
     */
    private long userAgentPtr;
    private UserInfo userInfo;
    /**
     * The facades below are package-visible caches. The synchronized getters fill them on first
     * use, and destory clears them.
     */
    UserService userService = null;
    ConnectService connectService = null;
    MessageService messageService = null;
    CallService callService = null;
    MediaService mediaService = null;
    private GenericMessageManager genericMessageManager = null;

    public static UserAgentProxy getInstance() {
        return instance;
    }

    protected long getUserAgentPtr() {
        return userAgentPtr;
    }

    /**
     * Short form that initialises with empty product, version and tag and platform 0, which
     * through the four-argument init means no fork. setAppID then runs on whatever handle is held
     * afterwards, even when init returned false because an agent already existed. Its result is
     * not part of the return value.
     */
    public boolean init(int appID) {
        boolean ret = init("", "", 0,"" );
        setAppID(userAgentPtr, appID);

        return ret;
    }

    /**
     * Passes -2 as forkUserId, which is below the >= -1 threshold in the full init, so fork is
     * skipped. null goes to the fork tag, and tag becomes the tag given to initNative.
     */
    public boolean init(String product, String version, int platform, String tag) {
        return init(product, version, platform, -2, null, tag);
    }

    /**
     * Returns false with no side effects when an agent already exists, so repeated calls cannot
     * create a second handle or start extra threads. Synchronized with destory and the getters, so
     * the handle check and the assignment are not interleaved with them.
     */
    public synchronized boolean init(String product, String version, int platform, int forkUserId,
            String tag, String tag2) {
        if (userAgentPtr > 0) {
            return false;
        }
        // Forks only for forkUserId -1 or above (for example -1 or 5 fork, -2 does not), and
        // always before initNative. tag goes to fork and tag2 to initNative, and the fork result
        // is not checked.
        if (forkUserId >= -1) {
            fork(forkUserId, tag);
        }

        // A positive value marks success. Any value <= 0 leaves the proxy uninitialised, and no
        // threads are started.
        userAgentPtr = initNative(product, version, platform, tag2);
        if (userAgentPtr > 0) {
            // Copied into a final local because anonymous Runnables can capture only effectively
            // final locals. Each thread therefore keeps the handle it started with, even if the
            // field changes later.
            final long agentPtr = userAgentPtr;
            // Each of the three loops (TCP messages, video, audio) is entered on its own new
            // thread, so init returns without waiting for the native call. Their boolean results
            // are discarded.
            Thread messageThread = new Thread(new Runnable() {
                public void run() {
                    startTcpMessageProcessThread(agentPtr);
                }
            });
            messageThread.start();
            Thread videoMessageThread = new Thread(new Runnable() {
                public void run() {
                    startVideoMessageProcessThread(agentPtr);
                }
            });
            videoMessageThread.start();
            Thread audioMessageThread = new Thread(new Runnable() {
                public void run() {
                    startAudioMessageProcessThread(agentPtr);
                }
            });
            audioMessageThread.start();
        }
        return userAgentPtr > 0;
    }

    /**
     * Clears every cached facade and the user info first, so these are reset even when the
     * following check throws because no agent exists. When a handle exists, it is released
     * natively and then set to 0 whatever destoryNative returns, which lets a later init create a
     * new one.
     */
    public synchronized boolean destory() {
        userService = null;
        connectService = null;
        messageService = null;
        callService = null;
        mediaService = null;
        genericMessageManager = null;
        userInfo = null;
        if (userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        boolean ret = destoryNative(userAgentPtr);
        userAgentPtr = 0;
        return ret;
    }

    /**
     * Plain setter with no synchronisation and no handle check. destory also clears this field.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Returns the cached facade if there is one; otherwise it requires a positive handle and
     * builds the facade. The other getters follow the same pattern, all synchronized on this
     * proxy, so concurrent callers receive one shared instance until destory clears it.
     */
    public synchronized UserService getUserService() {
        if (userService != null) {
            return userService;
        }
        if (userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        userService = new UserService(this);

        return userService;
    }

    public synchronized CallService getCallService() {
        if (callService != null) {
            return callService;
        }
        if (userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        callService = new CallService(this);

        return callService;
    }

    public synchronized ConnectService getConnectService() {
        if (connectService != null) {
            return connectService;
        }
        if (userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        connectService = new ConnectService(this);
        return connectService;
    }

    public synchronized MessageService getMessageService() {
        if (messageService != null) {
            return messageService;
        }
        if (userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        messageService = new MessageService(this);

        return messageService;
    }

    public synchronized MediaService getMediaService() {
        if (mediaService != null) {
            return mediaService;
        }
        if (userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        mediaService = new MediaService(this);

        return mediaService;
    }

    /**
     * Besides building the manager, registers it as the native generic message listener, but only
     * when it is created. Later calls return the cached instance without registering again, while
     * a call after destory builds and registers a fresh one.
     */
    public synchronized GenericMessageManager getGenericMessageManager() {
        if (genericMessageManager != null) {
            return genericMessageManager;
        }
        if (userAgentPtr <= 0) {
            throw new ProxyNoInitializationException("User Agent Proxy No Initialization.");
        }
        genericMessageManager = new GenericMessageManager(this);
        registerGenericMessageListener(userAgentPtr, genericMessageManager);

        return genericMessageManager;
    }

    /**
     * Returns the handle that init stores. Apart from the private fork and the public static
     * version, these declarations are protected, so package facades such as MessageService reach
     * them through this proxy.
     */
    protected native long initNative(String product, String version, int platform, String tag);

    protected native boolean destoryNative(long agentPtr);

    /**
     * Private and called only from the full init, before initNative. It takes no handle.
     */
    private native boolean fork(int userId, String tag);

    /**
     * Static, so it can be called through the class without init or an instance.
     */
    public static native String version();

    protected native boolean setNetwork(long agentPtr, boolean reachable, int networkSystem);

    /**
     * These logging settings, like setMinidumpPath below, take no handle, so calling them does not
     * depend on userAgentPtr.
     */
    protected native boolean setLogPrint(boolean isPrint);

    protected native boolean setLogFilePath(String logFilePath);

    protected native boolean setLocalIp(long agentPtr, String ip);

    protected native boolean setAppID(long agentPtr, int appId);

    protected native boolean setEncrypt(long agentPtr, boolean isEncrypt);

    protected native boolean setClientVersion(long agentPtr, String version);

    protected native boolean setOSInfo(long agentPtr, String osInfo);

    protected native long getMediaInterface(long agentPtr);

    protected native boolean registerMediaCallback(long agentPtr, long callbackPtr);

    protected native boolean registerUserListener(long agentPtr, UserListener userListener);

    protected native boolean registerConnectListener(long agentPtr, ConnectListener connectListener);

    protected native boolean registerCallListener(long agentPtr, CallListener callListener);

    protected native boolean registerMessageListener(long agentPtr, MessageListener messageListener);

    protected native boolean registerMediaListener(long agentPtr, MediaListener mediaListener);

    protected native boolean registerGenericMessageListener(long agentPtr,
            GenericMessageListener genericMessageListener);

    /**
     * Two overloads share this name, and Java picks between them by the static type of the third
     * argument: a pre-encoded byte array or a Map.
     */
    protected native boolean send(long agentPtr, MessageHead messageHead, byte[] encodeByteArray);

    protected native boolean send(long agentPtr, MessageHead messageHead, Map<String, Object> map);

    protected native boolean bindDevice(long agentPtr, String userId, String userKey,
            String nickName, String deviceId, String deviceToken, String appKey, String appSecret,
            String deviceLanguage, String extraInfo);

    protected native boolean getContacts(long agentPtr, String serverTcpMsgAddr);

    protected native boolean register(long agentPtr, String username, String nickname,
            String email, String mobile, String password, String appKey, String appSecret,
            String inviteName, String inviteCode, String deviceId, String deviceToken);

    /**
     * The two detail queries take only the handle. One returns a raw LinkedHashMap, the other a
     * typed ClientDetailInfo.
     */
    protected native LinkedHashMap getDetailInfo2(long agentPtr);

    protected native ClientDetailInfo getDetailInfo(long agentPtr);

    protected native String decryptMessage(long agentPtr, String content, String md5);

    protected native String getRoomId(long agentPtr);

    protected native int getClientMode(long agentPtr);

    protected native UserInfo getUserInfo(long agentPtr);

    /**
     * init calls these three on dedicated threads, each with the handle value captured when init
     * ran.
     */
    protected native boolean startTcpMessageProcessThread(long agentPtr);

    protected native boolean startVideoMessageProcessThread(long agentPtr);

    protected native boolean startAudioMessageProcessThread(long agentPtr);

    protected native boolean loginToTCPServer(long agentPtr, String serverAddress,
            String transferServerAddress, String messageServerAddress, String tcpServerAddress,
            String httpServerAddress);

    protected native boolean deviceLogin(long agentPtr, String username, String nickname,
            String userKey, String registerDomain);

    protected native boolean hangup(long agentPtr);

    protected native boolean updateFrontServer(long agentPtr, String host);

    protected native boolean logoutFromTcpServer(long agentPtr);

    protected native boolean addContact(long agentPtr, String number);

    protected native boolean setVoipSdp(long agentPtr, String sdp);

    protected native boolean audioCall(long agentPtr, String number, String sdp,
            byte[] customHttpHeader);

    protected native boolean videoCall(long agentPtr, String number, String sdp,
            byte[] customHttpHeader);

    protected native boolean enableUpnp(long agentPtr, boolean enable);

    protected native boolean reject(long agentPtr);

    protected native boolean liveCall(long agentPtr, String sessionGroup, int sessionName,
            int type, int platform, String from, byte[] customHttpHeader);

    protected native boolean liveHangup(long agentPtr, String localDomain, byte[] customHttpHeader);

    protected native boolean groupHangup(long agentPtr, String sessionName,
            byte[] customHttpHeader);

    protected native boolean groupCall(long agentPtr, String sessionName, String localDomain,
            int flag, int bind, String sdp, byte[] customHttpHeader);

    protected native boolean setSDP(long agentPtr, String sdp);

    protected native boolean enableVideoStream(long agentPtr, boolean enable);

    protected native boolean enableAudioStream(long agentPtr, boolean enable);

    protected native boolean peerAudioEnabled(long agentPtr, boolean dstEnable);

    protected native boolean peerVideoEnabled(long agentPtr, boolean dstEnable);

    protected native boolean busyCall(long agentPtr);

    protected native boolean udpServerIsConnected(long agentPtr);

    protected native boolean messageServerIsLogined(long agentPtr);

    protected native boolean getRelayServer(long agentPtr, String domain, int timeout);

    protected native String strError(long agentPtr, int errorCode);

    protected native boolean uploadLog(long agentPtr);

    protected native boolean sendTextMessageToUser(long agentPtr, String dstPhone, String text,
            String packetCid, boolean isNotice);

    protected native boolean sendTextMessageToGroup(long agentPtr, String dstDomain, String text,
            String packetCid, boolean isNotice, int unread);

    protected native boolean sendImageUrlToUser(long agentPtr, String dstPhone, String iconUrl,
            String packetCid, boolean isNotice);

    protected native boolean sendImageUrlToGroup(long agentPtr, String dstDomain, String iconUrl,
            String packetCid, boolean isNotice, int unread);

    protected native boolean sendContactToUser(long agentPtr, String dstPhone, String json,
            String packetCid, boolean isNotice);

    protected native boolean setSessionKey(long agentPtr, String domain, String sessionKey,
            String iv, String timestamp);

    protected native boolean requestForSessionkey(long agentPtr, String dstPhone,
            String requestKey);

    protected native boolean replyForSessionkey(long agentPtr, String dstPhone, String requestKey,
            String publicKey, String timestamp);

    protected native boolean inviteGame(long agentPtr, String losePoint, String yourInfo,
            int height, int width, byte[] customHttpHeader);

    protected native boolean hangupGame(long agentPtr, String losePoint, int height, int width,
            byte[] customHttpHeader);

    protected native boolean acceptGame(long agentPtr, String losePoint, int height, int width,
            byte[] customHttpHeader);

    protected native boolean rejectGame(long agentPtr, String losePoint, int height, int width);

    protected native boolean acceptVideo(long agentPtr, byte[] customHttpHeader);
    protected native boolean acceptAudio(long agentPtr, byte[] customHttpHeader);

    protected native boolean setScreenAspect(long agentPtr, int aspect);

    protected native boolean sendSystemMessage(long agentPtr, int msgType, int flag,
            String dstPhone, String body, long chatId, String packetCid, String title,
            String extra, boolean notice);

    /**
     * A native method returns a single value, so the int array gives the native side room to write
     * a second result beside the boolean. The same shape recurs in the other HTTP calls below.
     */
    protected native boolean uploadHttpRequest(long agentPtr, String postUrl, String uploadFilePath,
            String uploadFileKey, Map headerMapObj, boolean isHttps,
            HttpUploadListener httpUploadListener, int[] requestIdOutArray);

    protected native boolean resumeUploadHttpRequest(long agentPtr, String uploadFileName,
            String postUrl, String uploadFileKey, String uploadFilePath, String headerRange,
            Map headerMapObj, Map paramMapObj, HttpUploadListener httpUploadListener,
            int[] requestIdOutArray);

    protected native boolean sendHttpRequest(long agentPtr, String postUrl, Map headerMapObj,
            boolean isHttps, HttpListener httpListener, int timeout, int[] requestIdOutArray);

    protected native boolean cancelHttpRequest(long agentPtr, int requestId);

    protected native boolean downloadHttpRequest(long agentPtr, String getUrl,
            String downloadFileName, Map headerMapObj, boolean isHttps,
            HttpDownloadListener httpDownloadListener, int[] requestIdOutArray);

    protected native boolean setHttpApi(long agentPtr, String btsApi, String stsApi, boolean isHttps);

    protected native boolean setMinidumpPath(String minidumpPath, String ext, String programName);

    protected native boolean updateUserInfo(long agentPtr, String nickname, String headIcon);

    protected native boolean setUserKey(long agentPtr, String userKey, String appKey);

    protected native boolean backGroudSendHeartBeat(long agentPtr);

    protected native boolean sendForwardDataInCall(long agentPtr, String destination,
            byte[] forwardData, String packetCid, boolean isNotice);

    protected native boolean sendForwardDataToBothUser(long agentPtr, String destination,
            byte[] forwardData, String packetCid, boolean isNotice);

    protected native boolean sendForwardDataToUser(long agentPtr, String destination,
            byte[] forwardData, String packetCid, boolean isNotice);

    protected native boolean sendForwardDataToUserByUpdlus(long agentPtr, String destination,
            byte[] forwardData, String packetCid, boolean isNotice);

    /**
     * Java passes arrays by reference, so the two long arrays can carry values back to the caller
     * in the same way as the int arrays of the HTTP calls.
     */
    protected native boolean getTransferFlow(long agentPtr, long[] flows, long[] flowBytes);

    protected native boolean sendVideoMessageToUser(long agentPtr, String dstPhone,
            String filePath, String previewUrl, String videoUrl, String packetCid, boolean isNotice);

    protected native boolean sendVideoMessageToGroup(long agentPtr, String dstDomain,
            String filePath, String previewUrl, String videoUrl, String content,
            boolean isNotice, int unread);

    protected native boolean sendAudioMessageToUser(long agentPtr, String dstPhone, String audioUrl,
            String content, boolean isNotice);

    protected native boolean sendAudioMessageToGroup(long agentPtr, String dstDomain,
            String audioUrl, String content, boolean isNotice, int unread);

    /**
     * Reached from MessageService.messageReceived and messageRead with the current handle and the
     * caller's receipt id.
     */
    protected native boolean messageReceived(long agentPtr, long receiptId);

    protected native boolean messageRead(long agentPtr, long receiptId);

    protected native boolean setClientMode(long agentPtr, int clientMode);

    /**
     * Unencoded frames carry only width and height, while the encoded variant also passes
     * timestamp, frame type, frame size and rotation. The audio pair below splits the same way.
     */
    protected native boolean sendUnencodedVideoData(long agentPtr, byte[] blobData, int width,
            int height);

    protected native boolean sendEncodedVideoData(long agentPtr, byte[] blobData, int width,
                                                   int height, int timeStamp, int frameType, int frameSize, int rotation);

    protected native boolean sendUnencodedAudioData(long agentPtr, byte[] blobData, int length);
    protected native boolean sendEncodedAudioData(long agentPtr, byte[] blobData, int sampleRate, int channels, int length);

    protected native boolean pushCallIncoming(long agentPtr, String destination, String transId,
            int mediaType, int priority);
}
