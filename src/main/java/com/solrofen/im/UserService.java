/*
 * Forwards account and client setup from the app to UserAgentProxy natives: endpoint, version, OS
 * and app id settings, logging and crash-dump paths, encryption and session keys, login,
 * registration, device binding, contacts and system messages. Almost every method reads
 * getUserAgentPtr at call time and passes it as the first argument. Each boolean or object result
 * comes straight from the native call, with no checks added here. The service itself keeps only
 * the proxy and the last registered listener.
 */
package com.solrofen.im;

import java.util.LinkedHashMap;

/**
 * Thin wrapper over the proxy's account, key and client-setting natives; every call passes the
 * agent handle current at call time.
 */
public class UserService {
    private UserAgentProxy proxy;
    private UserListener userListener;

    /**
     * Only code in this package or a subclass can create one.
     */
    protected UserService(UserAgentProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Synchronized so the stored listener and the native registration are updated together.
     */
    public synchronized void setUserListener(UserListener userListener) {
        this.userListener = userListener;
        proxy.registerUserListener(proxy.getUserAgentPtr(), userListener);
    }

    /**
     * The two endpoints and the HTTPS choice are handed over as they are; nothing here checks
     * them.
     */
    public boolean setHttpApi(String btsApi, String stsApi, boolean isHttps) {
        return proxy.setHttpApi(proxy.getUserAgentPtr(), btsApi, stsApi, isHttps);
    }

    public boolean setClientVersion(String version) {
        return proxy.setClientVersion(proxy.getUserAgentPtr(), version);
    }

    public boolean setOSInfo(String osInfo) {
        return proxy.setOSInfo(proxy.getUserAgentPtr(), osInfo);
    }

    public boolean setAppID(int appId) {
        return proxy.setAppID(proxy.getUserAgentPtr(), appId);
    }

    /**
     * The minidump path and the two log settings below are process-wide and take no agent handle.
     */
    public boolean setMinidumpPath(String minidumpPath, String ext, String programName) {
        return proxy.setMinidumpPath(minidumpPath, ext, programName);
    }

    public boolean setLogPrint(boolean isPrint) {
        return proxy.setLogPrint(isPrint);
    }

    public boolean setLogFilePath(String logFilePath) {
        return proxy.setLogFilePath(logFilePath);
    }

    public boolean setVoipSdp(String sdp) {
        return proxy.setVoipSdp(proxy.getUserAgentPtr(), sdp);
    }

    /**
     * Returns the native map as a raw LinkedHashMap, whose iteration keeps the order in which the
     * entries were inserted.
     */
    public LinkedHashMap getDetailInfo2() {
        return proxy.getDetailInfo2(proxy.getUserAgentPtr());
    }

    public boolean setScreenAspect(int aspect) {
        return proxy.setScreenAspect(proxy.getUserAgentPtr(), aspect);
    }

    /**
     * The sender comes first here, but the native takes the content first and the sender's md5
     * second.
     */
    public String decryptMessage(String md5, String content) {
        return proxy.decryptMessage(proxy.getUserAgentPtr(), content, md5);
    }

    public boolean requestForSessionkey(String dstPhone, String requestKey) {
        return proxy.requestForSessionkey(proxy.getUserAgentPtr(), dstPhone, requestKey);
    }

    /**
     * Takes the same dstPhone and requestKey as requestForSessionkey, plus a public key and a
     * timestamp.
     */
    public boolean replyForSessionkey(String dstPhone, String requestKey, String publicKey,
            String timestamp) {
        return proxy.replyForSessionkey(proxy.getUserAgentPtr(), dstPhone, requestKey, publicKey,
                timestamp);
    }

    public boolean setEncrypt(boolean isEncrypt) {
        return proxy.setEncrypt(proxy.getUserAgentPtr(), isEncrypt);
    }

    public boolean setUserKey(String userKey, String appKey) {
        return proxy.setUserKey(proxy.getUserAgentPtr(), userKey, appKey);
    }

    /**
     * Installs a key for one domain together with its IV and timestamp; whether encryption is used
     * at all is switched separately by setEncrypt.
     */
    public boolean setSessionKey(String domain, String sessionKey, String iv, String timestamp) {
        return proxy.setSessionKey(proxy.getUserAgentPtr(), domain, sessionKey, iv, timestamp);
    }

    public boolean deviceLogin(String username, String nickname, String userKey,
            String registerDomain) {
        return proxy.deviceLogin(proxy.getUserAgentPtr(), username, nickname, userKey,
                registerDomain);
    }

    public boolean addContact(String number) {
        return proxy.addContact(proxy.getUserAgentPtr(), number);
    }

    public UserInfo getUserInfo() {
        return proxy.getUserInfo(proxy.getUserAgentPtr());
    }

    /**
     * The eleven strings go to the native side in this fixed order after the handle; swapping two,
     * such as email and mobile, still compiles but sends the wrong data.
     */
    public boolean register(String username, String nickname, String email, String mobile,
            String password, String appKey, String appSecret, String inviteName,
            String inviteCode, String deviceId, String deviceToken) {
        return proxy.register(proxy.getUserAgentPtr(), username, nickname, email, mobile, password,
                appKey, appSecret, inviteName, inviteCode, deviceId, deviceToken);
    }

    public boolean bindDevice(String userId, String userKey, String nickName, String deviceId,
            String deviceToken, String appKey, String appSecret, String deviceLanguage,
            String extraInfo) {
        return proxy.bindDevice(proxy.getUserAgentPtr(), userId, userKey, nickName, deviceId,
                deviceToken, appKey, appSecret, deviceLanguage, extraInfo);
    }

    public boolean getContacts(String serverTcpMsgAddr) {
        return proxy.getContacts(proxy.getUserAgentPtr(), serverTcpMsgAddr);
    }

    /**
     * System messages are always sent with the native's notice flag off.
     */
    public boolean sendSystemMessage(int msgType, int flag, String dstPhone, String body,
            long chatId, String packetCid, String title, String extra) {
        return proxy.sendSystemMessage(proxy.getUserAgentPtr(), msgType, flag, dstPhone, body,
                chatId, packetCid, title, extra, false);
    }

    public boolean backGroudSendHeartBeat() {
        return proxy.backGroudSendHeartBeat(proxy.getUserAgentPtr());
    }

    public boolean setClientMode(int clientMode) {
        return proxy.setClientMode(proxy.getUserAgentPtr(), clientMode);
    }
}
