/*
 * Wraps the message side of the native agent: each send, receipt or listener call reads the
 * current handle from the UserAgentProxy it was built with and forwards its arguments, in the same
 * order, to the matching native method, returning that method's boolean unchanged. Instances come
 * from UserAgentProxy.getMessageService, which builds this class lazily and only once the proxy
 * holds a handle, so init must run first. Beyond the proxy reference and the last listener set, no
 * state is kept here.
 */
package com.solrofen.im;

public class MessageService {
    /**
     * Owner of the native handle. The handle is fetched on every call rather than stored, so each
     * call follows whatever init or destory has done to the proxy since this object was built.
     */
    private UserAgentProxy proxy;
    private MessageListener messageListener;

    /**
     * Protected so construction goes through UserAgentProxy.getMessageService, which caches the
     * instance until destory clears it.
     */
    protected MessageService(UserAgentProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Synchronized on this object, so the stored field and the listener last registered natively
     * always come from the same caller when two threads race. The listener is handed to the native
     * side together with the agent handle.
     */
    public synchronized void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
        proxy.registerMessageListener(proxy.getUserAgentPtr(), messageListener);
    }

    public boolean sendTextMessageToUser(String peerUserID, String msg, String uuid,
            boolean bReSendFlag) {
        return proxy.sendTextMessageToUser(proxy.getUserAgentPtr(), peerUserID, msg, uuid, bReSendFlag);
    }

    public boolean sendTextMessageToGroup(String groupID, String msg, String uuid,
            boolean bReSendFlag, int bExtraMsgType) {
        return proxy.sendTextMessageToGroup(proxy.getUserAgentPtr(), groupID, msg, uuid, bReSendFlag,
                bExtraMsgType);
    }

    public boolean sendImageUrlToUser(String peerUserID, String url, String uuid,
            boolean bReSendFlag) {
        return proxy.sendImageUrlToUser(proxy.getUserAgentPtr(), peerUserID, url, uuid, bReSendFlag);
    }

    public boolean sendImageUrlToGroup(String groupID, String url, String uuid, boolean bReSendFlag,
            int bExtraMsgType) {
        return proxy.sendImageUrlToGroup(proxy.getUserAgentPtr(), groupID, url, uuid, bReSendFlag,
                bExtraMsgType);
    }

    public boolean sendContactToUser(String peerUserID, String contact, String uuid,
            boolean bReSendFlag) {
        return proxy.sendContactToUser(proxy.getUserAgentPtr(), peerUserID, contact, uuid,
                bReSendFlag);
    }

    public boolean sendForwardDataToUser(String peerUserID, byte[] data, String uuid,
            boolean bReSendFlag) {
        return proxy
                .sendForwardDataToUser(proxy.getUserAgentPtr(), peerUserID, data, uuid, bReSendFlag);
    }

    /**
     * Passes groupId as the destination of the same native call that sendForwardDataToUserByUpdlus
     * uses, so these two methods differ only in their parameter name.
     */
    public boolean sendForwardDataToGroup(String groupId, byte[] data, String uuid, boolean bReSendFlag) {
        return proxy.sendForwardDataToUserByUpdlus(proxy.getUserAgentPtr(), groupId, data, uuid, bReSendFlag);
    }

    public boolean sendForwardDataInCall(String userId, byte[] data, String uuid, boolean bReSendFlag) {
        return proxy.sendForwardDataInCall(proxy.getUserAgentPtr(), userId, data, uuid, bReSendFlag);
    }

    public boolean sendForwardDataToUserByUpdlus(String peerUserID, byte[] data, String uuid,
            boolean bReSendFlag) {
        return proxy.sendForwardDataToUserByUpdlus(proxy.getUserAgentPtr(), peerUserID, data, uuid,
                bReSendFlag);
    }

    public boolean sendForwardDataToBothUser(String peerUserID, byte[] data, String uuid,
            boolean bReSendFlag) {
        return proxy.sendForwardDataToBothUser(proxy.getUserAgentPtr(), peerUserID, data, uuid,
                bReSendFlag);
    }

    public boolean sendAudioMessageToUser(String peerUserID, String url, String uuid,
            boolean bReSendFlag) {
        return proxy.sendAudioMessageToUser(proxy.getUserAgentPtr(), peerUserID, url, uuid,
                bReSendFlag);
    }

    public boolean sendAudioMessageToGroup(String groupID, String url, String uuid,
            boolean bReSendFlag, int bExtraMsgType) {
        return proxy.sendAudioMessageToGroup(proxy.getUserAgentPtr(), groupID, url, uuid,
                bReSendFlag, bExtraMsgType);
    }

    public boolean sendVideoMessageToUser(String peerUserID, String desc, String thumbUrl,
            String videoUrl, String uuid, boolean bReSendFlag) {
        return proxy.sendVideoMessageToUser(proxy.getUserAgentPtr(), peerUserID, desc, thumbUrl,
                videoUrl, uuid, bReSendFlag);
    }

    public boolean sendVideoMessageToGroup(String groupID, String desc, String thumbUrl,
            String videoUrl, String uuid, boolean bReSendFlag, int bExtraMsgType) {
        return proxy.sendVideoMessageToGroup(proxy.getUserAgentPtr(), groupID, desc, thumbUrl,
                videoUrl, uuid, bReSendFlag, bExtraMsgType);
    }

    /**
     * Both receipt calls send only the handle and the caller's id. The result is whatever the
     * native side reports, with no check made here.
     */
    public boolean messageReceived(long receiptId) {
        return proxy.messageReceived(proxy.getUserAgentPtr(), receiptId);
    }

    public boolean messageRead(long receiptId) {
        return proxy.messageRead(proxy.getUserAgentPtr(), receiptId);
    }
}
