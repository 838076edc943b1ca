/*
 * Declares the SDK's internal contract. Its notify methods report events for other code to pass
 * on: TCP connection and login results, kick-off, offline, received, deleted, sent and forwarded
 * messages, live-show and custom live messages, and chat view clicks, enter and exit. Its getters
 * return the kinds of handlers, listeners, layout ids and settings that CGSDKClient has setters
 * for, such as the chat view holder, file upload, emoticon, contact select and function menu
 * handlers. The types line up one to one, for example GroupVideoListener, LiveShowListener and
 * CallListener.
 */
package me.torrenor.mobilecg.sdk;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;

import java.util.Map;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.util.notifyhandler.NotifyMessageHandler;

import org.json.JSONObject;

/**
 * 此类内部调用使用.
 */
public interface CGSDKInternal {
    void notifyTcpConnection(boolean success);

    void notifyTcpLogin(boolean success, int errorCode);

    void notifyKickedOff(boolean byServer);
    void notifyOfflineMessagesReceived(DuduMessage[] msgs);
    /**
     * Has the same signature as CGSDKClient.ChatFilter.hasFilterWords.
     */
    boolean hasFilterWords(String msg);
    void notifyMessageReceived(final DuduMessage msg);
    void notifyReceivCustomeLiveMessage(JSONObject dataObj);
    void notifyCallMessage(DuduMessage message);
    void notifyDeleteMessage(DuduMessage msg, boolean isResendRequest, DuduMessage newLastMsg);
    void notifyMessageSendStart(DuduMessage msg);
    void notifyMessageSendUploadStart(DuduMessage msg);
    void notifyMessageSendEnd(DuduMessage msg);
    void notifyLiveShowMessageReceived(GenericMessage msg);
    ChatViewHolderHandler getChatViewHolderHandler();
    FileUploadHandler getFileUploadHandler();
    EmoticonHandler getEmoticonHandler();
    ContactSelectHandler getContactSelectHandler();
    UILogicHandler getUiLogicHandler();
    CGSDKClient.GroupVideoListener getGroupVideoListener();
    CGSDKClient.LiveShowListener getLiveShowListener();
    void notifyForwardMsg(DuduMessage msg);
    CGSDKClient.CallListener getCallListener();
    /**
     * Keyed by the filter tag string that addNotifyMessageHandler takes.
     */
    Map<String, NotifyMessageHandler> getNotifyMessageHandlerMap();
    /**
     * Keyed by the int message type that addMessageIPCHandler takes.
     */
    SparseArrayCompat<Class<? extends IMessageIpcHandler>> getMessageIPCHandlerMap();
    int getSingleChatViewLayoutResId();
    int getGroupChatViewLayoutResId();
    String getPushConfigName();
    String getLogFilter();
    boolean notifyChatViewAvatarClick(boolean isGroup, String duid, String gid, Context context);
    boolean notifyChatViewTitleClick(boolean isGroup, String duid, Context context);
    void notifyChatViewEnter(View inflatedView, String duid, boolean isGroup);
    void notifyChatViewExit(View inflatedView, String duid, boolean isGroup);
    FunctionMenuHandler getFunctionMenuHandler();
}
