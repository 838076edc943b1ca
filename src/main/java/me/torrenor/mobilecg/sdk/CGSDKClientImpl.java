/*
 * Serves as the single entry point of the chat and call SDK. It stores host-supplied UI handlers
 * and listener sets, forwards user actions to the message, call, live-show and group-video
 * services, and fans incoming events back out to the registered listeners. One lazily created
 * instance backs both the public client view and the internal view, so handlers and listeners set
 * through one are visible through the other. initialize must run first, because it captures the
 * application context and fetches the config, message, push, call, camera and network
 * collaborators that most later methods dereference. Live-show messages are sent as typed
 * GenericMessage envelopes to the chat room held in LiveState, and incoming ones are parsed back
 * by their type string and routed by the role held there.
 */
package me.torrenor.mobilecg.sdk;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.palmwin.proxy.JsonProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.MessageService;
import me.torrenor.mobilecg.actions.DuduMessageActions;
import me.torrenor.mobilecg.actions.FileSendManager;
import me.torrenor.mobilecg.actions.GroupVideoActions;
import me.torrenor.mobilecg.actions.LiveVideoActions;
import me.torrenor.mobilecg.actions.RegisterActions;
import me.torrenor.mobilecg.actions.SystemActions;
import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.IFileSendManager;
import me.torrenor.mobilecg.actions.interfaces.IGroupVideoActions;
import me.torrenor.mobilecg.actions.interfaces.ILiveVideoActions;
import me.torrenor.mobilecg.actions.interfaces.IRegisterActions;
import me.torrenor.mobilecg.actions.interfaces.ISystemActions;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.database.entity.BaseContact;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduConversation;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.database.entity.JoinGenericMessage;
import me.torrenor.mobilecg.database.entity.LineHangupGenericMessage;
import me.torrenor.mobilecg.database.entity.LineResponseGenericMessage;
import me.torrenor.mobilecg.database.entity.PraiseGenericMessage;
import me.torrenor.mobilecg.database.entity.RequestGuestGenericMessage;
import me.torrenor.mobilecg.database.entity.TextGenericMessage;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.DeviceFactory;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.GroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.PushHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.interfaces.IPushHandler;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.VoipComplete;
import me.torrenor.mobilecg.listener.GroupVideoMemberChangeListener;
import me.torrenor.mobilecg.model.PushMessage;
import me.torrenor.mobilecg.model.UserDefineMsgData;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.protocol.BaseResult;
import me.torrenor.mobilecg.net.protocol.ContactResult;
import me.torrenor.mobilecg.net.protocol.GroupResult;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.CallEventQueue;
import me.torrenor.mobilecg.util.CallUtils;
import me.torrenor.mobilecg.util.GroupContactCacheManager;
import me.torrenor.mobilecg.util.JsonHandler;
import me.torrenor.mobilecg.util.NotifyUtils;
import me.torrenor.mobilecg.util.SequenceGenerator;
import me.torrenor.mobilecg.util.SystemUtil;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.ICallUtils;
import me.torrenor.mobilecg.util.interfaces.ISequenceGenerator;
import me.torrenor.mobilecg.util.notifyhandler.NotifyMessageHandler;
import me.torrenor.voip.VoipAndroid;

import org.json.JSONObject;

public class CGSDKClientImpl implements CGSDKClient, CGSDKInternal {
    /**
     * Shared by getInstance and getInternalInstance. Whichever is called first creates it, and
     * both return this same object afterwards.
     */
    private static CGSDKClientImpl instance;
    /**
     * Returned as is by getSdkVersion.
     */
    private static final String SDK_VERSION = "dev-72";
    private UILogicHandler uiLogicHandler;
    private ChatViewHolderHandler chatViewHolderHandler;
    private FunctionMenuHandler functionMenuHandler;
    private EmoticonHandler emoticonHandler;
    private ContactSelectHandler contactSelectHandler;

    private FileUploadHandler fileUploadHandler;

    /**
     * Assigned by initialize. Methods that read the user id, nickname, phone code, live level or
     * push provider dereference it, so initialize must have run before they are called.
     */
    private IConfig configHandler;
    private Context context;
    private MainApp mainApp;
    IDuduMessageActions messageActions;
    private IRegisterActions registerActions;
    private boolean initialized = false;

    /**
     * A copy-on-write set lets a listener add or remove listeners from inside a callback, because
     * each notify loop walks a snapshot. A listener added twice is stored once, so it gets one
     * callback per event.
     */
    private Set<MessageListener> messageListeners = new CopyOnWriteArraySet<>();
    private Set<SystemListener> systemListeners = new CopyOnWriteArraySet<>();
    private Set<MessageSendListener> messageSendListeners = new CopyOnWriteArraySet<>();
    /**
     * A plain hash set: unlike the three sets above, the notify loops walk the live set rather
     * than a snapshot, and the call order is not defined.
     */
    private Set<ChatViewEventListener> chatViewEventListeners = new HashSet<>();

    private IEventSender eventSender;
    private ISystemStatus systemStatus;
    private ICallUtils callUtils;
    private ICallService callService;
    /**
     * Stored by configXiaomiPush and copied into the config only when initialize runs, so
     * configXiaomiPush must be called before initialize to take effect.
     */
    private String xiaomiAppId;
    private String xiaomiAppKey;
    IPushHandler pushHandler;
    /**
     * Default returned by getRegion until setRegion replaces it.
     */
    private Region region = Region.CHINA;
    IVoipAndroidManager voipAndroidManager;
    ISystemActions systemActions;

    private CallListener callListener;
    ICamera cameraHandler;
    private LiveShowListener liveShowListener;
    public String pushConfigName;
    private GroupVideoListener groupVideoListener;
    /**
     * Starts non-null, so getFunctionConfig returns an object even if the host never sets one.
     * setFunctionConfig may still replace it with any value, null included.
     */
    private FunctionConfig functionConfig = new FunctionConfig();
    private ChatFilter chatFilter;
    /**
     * Empty by default. It is stored and returned exactly as given.
     */
    private String logFilter="";

    private LiveShowUILogicHandler liveShowUILogicHandler;

    /**
     * Zero until the host sets a layout id. The same holds for the group layout below.
     */
    private int singleChatViewLayoutResId;
    private int groupChatViewLayoutResId;


    INetHandler netHandler;

    /**
     * Maps a message type string to its handler. Adding a second handler for the same type
     * replaces the first.
     */
    private Map<String, NotifyMessageHandler> notifyMessageHandlerMap = new HashMap<>();

    /**
     * Keyed by the int "what" value. A put for a key that is already present replaces the earlier
     * handler class.
     */
    private SparseArrayCompat<Class<? extends IMessageIpcHandler>> messageIPCHandlerMap = new SparseArrayCompat<>();

    /**
     * Protected so the singleton accessors create the object, while still leaving room for a
     * subclass.
     */
    protected CGSDKClientImpl() {

    }

    /**
     * Synchronized on the class, as getInternalInstance is, so two threads calling either accessor
     * at once cannot create two instances.
     */
    public synchronized static CGSDKClient getInstance() {
        if (instance == null) {
            instance = new CGSDKClientImpl();
        }
        return instance;
    }

    public synchronized static CGSDKInternal getInternalInstance() {
        if (instance == null) {
            instance = new CGSDKClientImpl();
        }
        return instance;
    }

    /**
     * Only the application context is kept, so an Activity passed here is not retained. The config
     * is fetched first and gets the app id plus any push credentials stored earlier by
     * configXiaomiPush. Each later collaborator is then fetched from the same context.
     */
    @Override
    public void initialize(Context _context, String appId) {
        initialized = true;

        context = _context.getApplicationContext();
        configHandler = ConfigHandler.getInstance_(context);

        configHandler.setAppId(appId);
        configHandler.setXiaomiAppId(xiaomiAppId);
        configHandler.setXiaomiAppKey(xiaomiAppKey);
        // makeInstance runs before getInstance, so the instance is built from the context before
        // it is read.
        MainApp.makeInstance(context);
        mainApp = MainApp.getInstance();
        registerActions = RegisterActions.getInstance_(context);
        // Receives this client as its second argument, as SystemActions does below.
        messageActions = DuduMessageActions.getInstance_(context, this);
        eventSender = EventSender.getInstance_();
        systemStatus = SystemStatus.getInstance_();
        callUtils = CallUtils.getInstance_(context);
        pushHandler = PushHandler.getInstance_(context);
        callService = CallService.getInstance();
        voipAndroidManager = VoipAndroidManager.getInstance_(context);
        systemActions = SystemActions.getInstance_(context, this);
        // Runs only after systemActions has been assigned on the line above.
        systemActions.checkConfigUpdate();
        cameraHandler = CameraHandler.getInstance_(context);
        // The camera and network handlers are assigned last. openCamera, switchCameraFilter and
        // the server group queries therefore need initialize to have finished.
        netHandler = NetHandler.getInstance_(context);
    }

    @Override
    public void setRegion(Region region) {
        this.region = region;
    }

    @Override
    public Region getRegion() {
        return this.region;
    }

    @Override
    public void setUiLogicHandler(UILogicHandler uiLogicHandler) {
        this.uiLogicHandler = uiLogicHandler;
    }

    /**
     * When no handler is set, it logs a warning and still returns null, so callers must check the
     * result.
     */
    @Override
    public UILogicHandler getUiLogicHandler() {
        if (uiLogicHandler == null) {
            Log.w("TorreNor", "uiLogicHandler is not set!");
        }
        return uiLogicHandler;
    }

    @Override
    public void setFileUploadHandler(FileUploadHandler handler) {
        fileUploadHandler = handler;
    }

    /**
     * Like getUiLogicHandler, it only warns and returns null when nothing is set.
     */
    @Override
    public FileUploadHandler getFileUploadHandler() {
        if (fileUploadHandler == null) {
            Log.w("TorreNor", "fileUploadHandler is not set!");
        }
        return fileUploadHandler;
    }

    @Override
    public void setFunctionMenuHandler(FunctionMenuHandler handler) {
        functionMenuHandler = handler;
    }

    @Override
    public FunctionMenuHandler getFunctionMenuHandler() {
        return functionMenuHandler;
    }

    @Override
    public void setChatViewHolderHandler(ChatViewHolderHandler handlerHolderHandler) {
        chatViewHolderHandler = handlerHolderHandler;
    }

    @Override
    public void setEmoticonHandler(EmoticonHandler emoticonHandler){
        this.emoticonHandler=emoticonHandler;
    }
    @Override
    public EmoticonHandler getEmoticonHandler(){
        return emoticonHandler;
    }

    @Override
    public ChatViewHolderHandler getChatViewHolderHandler() {
        return chatViewHolderHandler;
    }

    @Override
    public void setContactSelectHandler(ContactSelectHandler handler) {
        contactSelectHandler = handler;
    }

    @Override
    public ContactSelectHandler getContactSelectHandler() {
        return contactSelectHandler;
    }

    /**
     * Passes the four values unchanged to registerActions, which initialize creates.
     */
    @Override
    public void handleLoginFromThirdPartener(String thirdUserId, String sessionId,
                                             String nickname, String avatar) {
        registerActions.handleLoginFromThirdPartener(thirdUserId, sessionId, nickname, avatar);
    }

    /**
     * Does nothing when no UI logic handler is set. No error is raised and nothing is logged. The
     * same holds for enterGroupChat and enterMyGroupsPage.
     */
    @Override
    public void enterSingleChat(String chatUserId) {
        if (uiLogicHandler != null) {
            uiLogicHandler.showSingleChatPage(chatUserId);
        }
    }

    @Override
    public void stopHeartBeatAlarm() {
        // mainApp is set by initialize.
        mainApp.stopHeartBeatAlarm();
    }

    @Override
    public void enterGroupChat(String groupId) {
        if (uiLogicHandler != null) {
            uiLogicHandler.showGroupChatPage(groupId);
        }
    }

    /**
     * Null is ignored. Adding a listener that is already present has no effect because the set
     * keeps one copy.
     */
    @Override
    public void addMessageListener(MessageListener listener) {
        if (listener != null) {
            messageListeners.add(listener);
        }
    }

    @Override
    public void removeMessageListener(MessageListener listener) {
        if (listener != null) {
            messageListeners.remove(listener);
        }
    }

    @Override
    public void addSystemListener(SystemListener listener) {
        if (listener != null) {
            systemListeners.add(listener);
        }
    }

    @Override
    public void removeSystemListener(SystemListener listener) {
        if (listener != null) {
            systemListeners.remove(listener);
        }
    }

    @Override
    public void addChatViewEventListener(ChatViewEventListener listener) {
        if (listener != null) {
            chatViewEventListeners.add(listener);
        }
    }

    @Override
    public void removeChatViewEventListener(ChatViewEventListener listener) {
        if (listener != null) {
            chatViewEventListeners.remove(listener);
        }
    }

    /**
     * Every listener is called, even after one returns true, and the method returns true if at
     * least one consumed the click. For example, three listeners returning false, true and false
     * all run, and the result is true. With no listeners the result is false. isGroup selects the
     * group or the single-chat callback.
     */
    @Override
    public boolean notifyChatViewTitleClick(boolean isGroup, String toUserId,
                                            Context context) {
        boolean hasConsume = false;
        for (ChatViewEventListener listener : chatViewEventListeners) {
            boolean result;
            if (isGroup) {
                result = listener.onGroupChatTitleClick(toUserId, context);
            } else {
                result = listener.onSingleChatTitleClick(toUserId, context);
            }
            if (result) {
                hasConsume = result;
            }
        }

        return hasConsume;
    }

    /**
     * Works like notifyChatViewTitleClick, passing the avatar's contact id and cid to each
     * listener. It returns true if any listener returned true.
     */
    @Override
    public boolean notifyChatViewAvatarClick(boolean isGroup, String contactIdOfAvatar,
                                             String cid, Context context) {
        boolean hasConsume = false;
        for (ChatViewEventListener listener : chatViewEventListeners) {
            boolean result;
            if (isGroup) {
                result = listener.onGroupChatAvatarClick(contactIdOfAvatar, cid, context);
            } else {
                result = listener.onSingleChatAvatarClick(contactIdOfAvatar, cid, context);
            }
            if (result) {
                hasConsume = result;
            }
        }
        return hasConsume;
    }

    /**
     * Listeners run synchronously on the caller's thread, in the set's undefined order.
     * notifyChatViewExit below works the same way.
     */
    @Override
    public void notifyChatViewEnter(View view, String toUserId, boolean isGroup) {
        for (ChatViewEventListener chatViewEventListener : chatViewEventListeners) {
            chatViewEventListener.onEnterChatView(view, toUserId, isGroup);
        }
    }

    @Override
    public void notifyChatViewExit(View view, String toUserId, boolean isGroup) {
        for (ChatViewEventListener chatViewEventListener : chatViewEventListeners) {
            chatViewEventListener.onExitChatView(view, toUserId, isGroup);
        }
    }

    /**
     * Runs synchronously on the caller's thread. Each listener gets the same message object.
     */
    @Override
    public void notifyMessageReceived(DuduMessage msgData) {
        for (MessageListener messageListener : messageListeners) {
            messageListener.onReceiveMsg(msgData);
        }
    }

    @Override
    public void notifyOfflineMessagesReceived(DuduMessage[] msgData) {
        for (MessageListener messageListener : messageListeners) {
            messageListener.onReceiveOfflineMsgs(msgData);
        }
    }

    @Override
    public void notifyKickedOff(boolean showAlertDialog) {
        for (SystemListener systemListener : systemListeners) {
            systemListener.onKickOff(showAlertDialog);
        }
    }

    /**
     * Listeners run later on an IO background thread, not on the caller's thread. isConnected is
     * captured at call time, so each queued task reports the value it was called with.
     */
    @Override
    public void notifyTcpConnection(boolean isConnected) {
        BackgroundExecutor.execute(() -> {
            Utils.debugFormat("notifyTcpConnection: %s", isConnected);
            for (SystemListener systemListener : systemListeners) {
                if (isConnected) {
                    systemListener.onMessageServiceNetConnected();
                } else {
                    systemListener.onMessageServiceNetDisconnected();
                }
            }
        }, BackgroundExecutor.ThreadType.IO);
    }

    /**
     * Dispatched to the IO background thread like notifyTcpConnection. errCode reaches listeners
     * only on the failure path.
     */
    @Override
    public void notifyTcpLogin(boolean isSuccess, int errCode) {
        BackgroundExecutor.execute(() -> {
            for (SystemListener systemListener : systemListeners) {
                if (isSuccess) {
                    systemListener.onMessageServiceLoginSuccess();
                } else {
                    systemListener.onMessageServiceLoginFailed(errCode);
                }
            }
        }, BackgroundExecutor.ThreadType.IO);
    }

    @Override
    public void notifyForwardMsg(DuduMessage msgUserData) {
        for (MessageListener messageListener : messageListeners) {
            messageListener.forwardMsg(msgUserData);
        }
    }

    /**
     * The steps run in this order: leave the message server, clear the stored last-user info, then
     * queue onLogout on the call event queue with an empty key and the true flag, the same
     * arguments addCallTask(Runnable) uses. It needs the context from initialize.
     */
    @Override
    public void logout() {
        IMService messageService = IMService.getInstance_(context);
        messageService.logoutFromMessageServer();
        SystemUtil.clearLastUserInfo();
        ICallService callService = CallService.getInstance();
        if (callService != null) {
            CallEventQueue.getInstance().addTask(() -> {
                callService.onLogout();
            }, "", true);
        }
    }

    /**
     * Uses the context from initialize. If the service is already running, a repeated call reaches
     * it as another start command.
     */
    @Override
    public void startMessageService() {
        Intent intent = new Intent(context, MessageService.class);
        context.startService(intent);
    }

    /**
     * Shortcut for call(contactId, null).
     */
    @Override
    public void startVideoCall(String contactId) {
        call(contactId,null);
    }

    /**
     * Returns false without sending when both id arrays are null or empty, or when msg is null.
     * Otherwise it returns true as soon as the batch send has been handed off.
     */
    @Override
    public boolean batchSendMessage(String[] contactIdArray,
                                    String[] groupIdArray, DuduMessage msg) {
        if ((contactIdArray == null || contactIdArray.length == 0)
                && (groupIdArray == null || groupIdArray.length == 0)) {
            return false;
        }

        if (msg == null) {
            return false;
        }

        // Contacts come first, then groups, each in array order, with only the id set. For
        // example, contacts {"a","b"} and groups {"g"} give [contact a, contact b, group g], a
        // target array of length 3.
        List<BaseContact> sendEntities = new ArrayList<>();
        if (contactIdArray != null) {
            for (String contactId : contactIdArray) {
                DuduContact contact = new DuduContact();
                contact.setDuduUid(contactId);
                sendEntities.add(contact);
            }
        }

        if (groupIdArray != null) {
            for (String groupId : groupIdArray) {
                DuduGroup group = new DuduGroup();
                group.setGroupId(groupId);
                sendEntities.add(group);
            }
        }


        // the chat currently open, either a single chat or a group chat
        SystemStatus systemStatus = SystemStatus.getInstance_();
        // If no single chat is open (the id is null or empty), the open group's id is used
        // instead, and it may be empty too.
        String chattingId = systemStatus.getChatting();
        if (TextUtils.isEmpty(chattingId)) {
            chattingId = systemStatus.getChattingGroup();
        }

        // The array is presized to the list's size, so toArray fills it in place.
        BaseContact[] sendContacts = new BaseContact[sendEntities.size()];
        DuduMessage curUserMsg = messageActions.batchSendMessageToTarget(
                sendEntities.toArray(sendContacts), msg, chattingId);

        // The event carries the message returned by the batch send, plus the original message type
        // and the chatting id.
        eventSender.sendSendMsgFromOutsideEvent(curUserMsg, msg.getMsgType(), chattingId);
        return true;
    }

    @Override
    public boolean isMessageServiceNetConnected() {
        // systemStatus is set by initialize.
        return systemStatus.isTcpConnected();
    }

    /**
     * Only stores the values. initialize copies them into the config.
     */
    @Override
    public void configXiaomiPush(String appId, String appKey) {
        xiaomiAppId = appId;
        xiaomiAppKey = appKey;
    }

    @Override
    public String getCurrentChattingUserId() {
        return systemStatus.getChatting();
    }

    @Override
    public String getCurrentChattingGroupId() {
        return systemStatus.getChattingGroup();
    }

    /**
     * Writes static constants, so every later call anywhere in the app uses these ringtones.
     */
    @Override
    public void setRingtone(int incomingRingtone, int outgoingRingtone) {
        Constant.INCOMING_RINGTONE = incomingRingtone;
        Constant.OUTGOING_RINGTONE = outgoingRingtone;
    }

    @Override
    public void notifyReceivCustomeLiveMessage(JSONObject jsonObject) {
        for (MessageListener messageListener : messageListeners) {
            messageListener.onLiveCustomMessage(jsonObject);
        }
    }

    /**
     * Skipped without error when CallService.getInstance returns null.
     */
    @Override
    public void sendLiveCustomMessage(JSONObject jsonObject) {
        ICallService callService = CallService.getInstance();
        if (callService != null) {
            callService.sendCustomCommand(jsonObject);
        }
    }

    @Override
    public LiveShowUILogicHandler getLiveShowUILogicHandler() {
        return liveShowUILogicHandler;
    }

    @Override
    public void setLiveShowUILogicHandler(LiveShowUILogicHandler liveShowUILogicHandler) {
        this.liveShowUILogicHandler = liveShowUILogicHandler;
    }

    /**
     * No-op when no live-show UI handler is set. The same holds for playLiveShow.
     */
    @Override
    public void startLiveShow(@NonNull String chatRoomId,@LiveState.Orientation int orientation){
        if (this.liveShowUILogicHandler!=null){
            liveShowUILogicHandler.startLiveShow(chatRoomId,orientation);
        }
    }

    /**
     * Uses the orientation value 1.
     */
    @Override
    public void startLiveShow(String chatRoomId) {
        startLiveShow(chatRoomId, 1);
    }

    @Override
    public void playLiveShow(@NonNull  String chatRoomId){
        if (this.liveShowUILogicHandler!=null){
            liveShowUILogicHandler.playLiveShow(chatRoomId);
        }
    }

    /**
     * Returns immediately. sendMessage_ builds and stores the message on an IO background thread,
     * so it is not yet in the database when this call returns.
     */
    @Override
    public void sendMessage(String fromWhom, int type, UserDefineMsgData msgData, boolean huntle) {
        BackgroundExecutor.execute(() -> {
            sendMessage_(fromWhom, type, msgData, huntle);
        }, BackgroundExecutor.ThreadType.IO);
    }

    /**
     * Builds a user_defined DuduMessage from the current user's config, stores it, hands it to the
     * file send manager and announces it. The type argument overwrites msgData's own type,
     * including on a caller-supplied object. A null msgData is replaced by an empty one, so the
     * raw JSON then holds only the type.
     */
    private void sendMessage_(String fromWhom, int type, UserDefineMsgData msgData, boolean huntle) {
        ISequenceGenerator sequenceGenerator = SequenceGenerator.getInstance_();
        IDBHandler dbHandler = DBHandler.getInstance_(context);
        IFileSendManager fileSendManager = FileSendManager.getInstance_(context);

        if (msgData == null) {
            msgData = new UserDefineMsgData();
        }
        msgData.setMsgType(type);
        // The generator's sequence number becomes the message id.
        long seq = sequenceGenerator.getSequence();
        DuduMessage duduMessage = new DuduMessage();
        // Status -1 is the initial value; notifyMessageSendEnd treats anything but 1 as a failure.
        // huntle true gives a GROUP conversation, false gives USER. Example: type 3 with huntle
        // true stores a GROUP message whose raw JSON carries msgType 3.
        duduMessage.setNickname(configHandler.getNickname())
                .setAvatarUrl(configHandler.getAvatarUrl())
                .setConversationId(fromWhom)
                .setSender(configHandler.getUid())
                .setMsgType("user_defined")
                .setMsgRaw(JsonProxy.toJson(msgData))
                .setMsgUUID(Utils.getUUID())
                .setSendTime(System.currentTimeMillis())
                .setConversationType(huntle ? ConversationType.GROUP : ConversationType.USER)
                .setMsgStatus(-1)
                .setMsgId(seq);

        // The message is written to the database (with 0 as the second argument) before it is
        // passed to the file send manager and before the new-message event goes out.
        dbHandler.addDuduMessage(duduMessage, 0);
        fileSendManager.addMessage(duduMessage);

        DuduMessage[] messages = {duduMessage};
        eventSender.newMessages(messages, false);
    }

    @Override
    public void enterMyGroupsPage() {
        if (uiLogicHandler != null) {
            uiLogicHandler.showMyGroupsPage();
        }
    }

    @Override
    public void sendAudioMessage(String toV5Id, String audioFileUrl, boolean isGroup, int duration) {
        // messageActions takes the file URL first and the target second, then a 0 before the
        // duration. The text, image and gif senders below use the same order with a trailing 0.
        messageActions.sendAudioMessage(audioFileUrl, toV5Id, isGroup, 0, duration);
    }

    @Override
    public void sendTextMessage(String toV5Id, String text, boolean isGroup) {
        messageActions.sendTextMessage(text, toV5Id, isGroup, 0);
    }

    @Override
    public void sendImageMessage(String toV5Id, String imageFileUrl, boolean isGroup) {
        // The single URL is wrapped in a one-element array.
        messageActions.sendImageMessage(new String[]{imageFileUrl}, toV5Id, isGroup, 0);
    }

    @Override
    public void sendGifMessage(String name, String gifFileUrl,
                               String toV5Id, boolean isGroup) {
        // The middle GifEmotionData field is an empty string.
        EmoticonHandler.GifEmotionData data = new EmoticonHandler.GifEmotionData(name, "", gifFileUrl);
        messageActions.sendGifMessage(data, toV5Id, isGroup, 0);
    }

    @Override
    public void addMessageSendListener(MessageSendListener messageSendListener) {
        messageSendListeners.add(messageSendListener);
    }

    @Override
    public void removeMessageSendListener(MessageSendListener messageSendListener) {
        messageSendListeners.remove(messageSendListener);
    }

    @Override
    public void notifyMessageSendStart(DuduMessage message) {
        for (MessageSendListener listener : messageSendListeners) {
            listener.onMessageSendStart(message);
        }
    }

    @Override
    public void notifyMessageSendEnd(DuduMessage message) {
        // Only status 1 counts as success. Any other value, including the -1 set by sendMessage_,
        // calls onMessageSendFail. Example: status 1 goes to success, status 0 goes to fail.
        boolean isSuccess = message.getMsgStatus() == 1;
        for (MessageSendListener listener : messageSendListeners) {
            if (isSuccess) {
                listener.onMessageSendSuccess(message);
            } else {
                listener.onMessageSendFail(message);
            }
        }
    }

    @Override
    public void notifyMessageSendUploadStart(DuduMessage message) {
        for (MessageSendListener listener : messageSendListeners) {
            listener.onMessageUploadStart(message);
        }
    }

    @Override
    public final String getSdkVersion() {
        return CGSDKClientImpl.SDK_VERSION;
    }

    @Override
    public List<DuduConversation> getConversations() {
        // The database is read on the calling thread, with the context from initialize. The two
        // read methods below do the same.
        IDBHandler dbHandler = DBHandler.getInstance_(context);
        return dbHandler.getDuduConversations();
    }

    @Override
    public DuduConversation getConversation(String conversationId) {
        IDBHandler dbHandler = DBHandler.getInstance_(context);
        return dbHandler.getDuduConversation(conversationId);
    }

    @Override
    public List<DuduMessage> getMessages(String conversationId, long startMessageId, long messageCount) {
        IDBHandler dbHandler = DBHandler.getInstance_(context);
        return dbHandler.getDuduMessages(conversationId, startMessageId, messageCount);
    }

    /**
     * Deletes the stored messages for the conversation, then sends a local broadcast that carries
     * force_clear_chat_message set to true. Local broadcasts stay inside this app's process.
     */
    @Override
    public void clearConversation(String conversationId) {
        IDBHandler dbHandler = DBHandler.getInstance_(context);
        dbHandler.deleteConversationMessages(conversationId);

        Intent intent = new Intent("me.torrenor.open_show_empty_tip_in_chat");
        intent.putExtra("force_clear_chat_message", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public String getPushConfigName() {
        return pushConfigName;
    }

    @Override
    public void setPushConfigName(String pushConfigName) {
        this.pushConfigName = pushConfigName;
    }

    /**
     * Fetches the group from the server, then looks up the current user's member entry to get its
     * seq. The seq is 0 when the group, its member list or the user is missing. The fetched group
     * is returned and may be null.
     */
    @Override
    public GroupResult startGroupVideo(String groupId, boolean needAudit) {
        GroupResult groupResult = getGroupInfo(groupId);
        ContactResult contactResult = getContactFromGroupResult(groupResult, configHandler.getUid());
        callService.startGroupVideo(groupId, configHandler.getPhoneCode(),
                contactResult == null ? 0 : contactResult.seq, needAudit);
        return groupResult;
    }

    /**
     * Uses the same member lookup as startGroupVideo, but passes no phone code or audit flag.
     */
    @Override
    public GroupResult joinGroupVideo(String groupId) {
        GroupResult groupResult = getGroupInfo(groupId);
        ContactResult contactResult = getContactFromGroupResult(groupResult, configHandler.getUid());
        callService.joinGroupVideo(groupId, contactResult == null ? 0 : contactResult.seq);
        return groupResult;
    }

    /**
     * Takes the inner id from the local group-contact cache instead of querying the server. It
     * uses 0 when the user is not cached.
     */
    @Override
    public void watchGroupVideo(String groupId) {
        DuduGroupContact groupContact = GroupContactCacheManager.getInstance().getGroupContact(groupId, configHandler.getUid());
        CallService.getInstance().watchGroupVideo(groupId, groupContact == null ? 0 : groupContact.getInnerId());
    }

    @Override
    public void hangupGroupVideo() {
        CallService.getInstance().finishGroupCall();
    }

    /**
     * @param groupId     群组ID
     * @param applyUserId 申请上麦人ID
     * @return 返回码，无结果时为 -1
     */
    @Override
    public int approveGroupVideoJoinApply(String groupId, String applyUserId) {
        // The actions instance is fetched with null as its second argument.
        IGroupVideoActions groupVideoActions = GroupVideoActions.getInstance_(context, null);
        BaseResult baseResult = groupVideoActions.acceptJoinAsActorRequest(groupId, applyUserId);
        return baseResult != null ? baseResult.getResultCode() : -1;
    }

    @Override
    public GroupVideoResult getGroupVideoInfoFromServer(String groupId) {
        IGroupVideoActions groupVideoActions = GroupVideoActions.getInstance_(context, null);
        return groupVideoActions.getGroupVideoInfoFromServer(groupId);
    }

    /**
     * Null is ignored. Listeners are kept by GroupVideoContactsHandler rather than in this class.
     * removeGroupVideoMemberChangeListener works the same way.
     */
    @Override
    public void addGroupVideoMemberChangeListener(GroupVideoMemberChangeListener listener) {
        if (listener != null) {
            IGroupVideoContactsHandler groupVideoContactsHandler = GroupVideoContactsHandler.getInstance_();
            groupVideoContactsHandler.addListener(listener);
        }
    }

    @Override
    public void removeGroupVideoMemberChangeListener(GroupVideoMemberChangeListener listener) {
        if (listener != null) {
            IGroupVideoContactsHandler groupVideoContactsHandler = GroupVideoContactsHandler.getInstance_();
            groupVideoContactsHandler.removeListener(listener);
        }
    }

    @Override
    public void pushConfig(String key, boolean value) {
        // key is the push provider id
        switch (key) {
            // Unknown keys leave every flag unchanged. The flags are static, so they affect all
            // PushHandler users. Example: pushConfig("7", false) clears XIAOMI_ENABLE.
            case "1":
                PushHandler.GOOGLE_ENABLE = value;
                break;
            case "6":
                PushHandler.HUAWEI_ENABLE = value;
                break;
            case "7":
                PushHandler.XIAOMI_ENABLE = value;
                break;
        }
    }

    @Override
    public void switchSpeaker(boolean onoff) {
        CallService.getInstance().switchSpeaker(onoff);
    }

    @Override
    public void reRenderPeerVideo() {
        CallService.getInstance().reRenderPeerVideo();
    }

    @Override
    public String getLogFilter() {
        return logFilter;
    }

    @Override
    public void setLogFilter(String logFilter) {
        this.logFilter = logFilter;
    }

    /**
     * Overwrites any handler already registered for msgType.
     */
    @Override
    public void addNotifyMessageHandler(String msgType, NotifyMessageHandler handler) {
        notifyMessageHandlerMap.put(msgType, handler);
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller alter this client's
     * handler table.
     */
    @Override
    public Map<String, NotifyMessageHandler> getNotifyMessageHandlerMap() {
        return notifyMessageHandlerMap;
    }

    @Override
    public void setChatFilter(ChatFilter chatFilter) {
        this.chatFilter = chatFilter;
    }

    /**
     * Returns false when no chat filter has been set.
     */
    @Override
    public boolean hasFilterWords(String content) {
        return chatFilter == null ? false : chatFilter.hasFilterWords(content);
    }

    @Override
    public FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    @Override
    public void setFunctionConfig(FunctionConfig functionConfig) {
        this.functionConfig = functionConfig;
    }

    @Override
    public int getSingleChatViewLayoutResId() {
        return singleChatViewLayoutResId;
    }

    @Override
    public void setSingleChatViewLayoutResId(int singleChatViewLayoutResId) {
        this.singleChatViewLayoutResId = singleChatViewLayoutResId;
    }

    @Override
    public int getGroupChatViewLayoutResId() {
        return groupChatViewLayoutResId;
    }

    @Override
    public void setGroupChatViewLayoutResId(int groupChatViewLayoutResId) {
        this.groupChatViewLayoutResId = groupChatViewLayoutResId;
    }

    /**
     * The index is saved in the config and applied to the camera, with 0 as the second argument.
     */
    @Override
    public void switchCameraFilter(int index) {
        configHandler.setFaceBeautyTemplateIndex(index);
        cameraHandler.setFaceBeautyTemplate(index, 0);
    }

    /**
     * Replaces any class already registered for the same what value.
     */
    @Override
    public void addMessageIPCHandler(int what, Class<? extends IMessageIpcHandler> clazz) {
        this.messageIPCHandlerMap.put(what, clazz);
    }

    /**
     * Makes the same server query as the private getGroupInfo, passing null as the second
     * argument.
     */
    @Override
    public GroupResult getGroupInfoFromServer(String groupId) {
        return netHandler.getForGroupQueryResult(groupId,null);
    }

    @Override
    public SparseArrayCompat<Class<? extends IMessageIpcHandler>> getMessageIPCHandlerMap() {
        return this.messageIPCHandlerMap;
    }

    /**
     * Acceptance is signalled by a local broadcast with action "live_accpet" and the value under
     * "extra". rejectCall and hangup instead call CallService directly.
     */
    @Override
    public void acceptCall(String accept_extra){
        Intent intent = new Intent("live_accpet");
        intent.putExtra("extra",accept_extra);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void rejectCall(){
        CallService.getInstance().onUserReject();
    }

    @Override
    public void hangup(){
        CallService.getInstance().onReceiveHungup();
    }

    @Override
    public void liveClosed(){
        Intent intent = new Intent("live.ui.closed");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * The only path that starts calls. startVideoCall delegates here.
     */
    @Override
    public void call(String duduUid, String extra) {
        callUtils.requestCall(duduUid, extra);
    }

    @Override
    public void onToken(String tokenValue, String sourcePlatformId) {
        // updateToken takes the platform id first and the token second, the reverse of this
        // method's parameters.
        pushHandler.updateToken(sourcePlatformId, tokenValue);
    }

    @Override
    public void onPushMessage(String message) {
        // "6" is the Huawei push provider
        if ("6".equals(configHandler.getPushProvider())) {
            // Only here is the message parsed. message_notice raises the offline-message
            // notification, and call_notice sends CALL_PUSH with null details to the call
            // listener. Other actions, or a message that parses to null, trigger nothing here.
            Utils.debugFormat("HuaweiPush onPushMsg ");
            PushMessage pushMessage = JsonProxy.fromJson(message, PushMessage.class);
            Utils.debugFormat("HuaweiPush onPushMsg  action:%s", pushMessage != null ? pushMessage.getAction() : null);
            if (pushMessage != null
                    && "message_notice".equals(pushMessage.getAction())) {
                NotifyUtils.getInstance_(context).sendOfflineMsgDoneNotification(context);
            } else if (pushMessage != null
                    && "call_notice".equals(pushMessage.getAction())) {
                CallEvent event = CallEvent.CALL_PUSH;
                // The internal instance is this same object, so this reads its own callListener
                // field.
                CallListener callListener = CGSDKClientImpl.getInternalInstance().getCallListener();
                if (callListener != null) {
                    callListener.onCallEvent(event, null, null, null, null);
                }
            }
        }
        // Runs for every push, whatever the provider or action, so the message service is started
        // after each one.
        Intent startIntent = new Intent(context, MessageService.class);
        context.startService(startIntent);
    }

    @Override
    public void closeLiveShow() {
        // Hangs up the live video first, then sends the delayed close event.
        callService.doLiveVideoHangup();
        eventSender.sendDelayCloseLiveVideoEvent();
    }

    @Override
    public void requestLiveShowLineMic() {
        callService.requestLineMicro();
    }

    @Override
    public void exitLiveShowLineMic() {
        callService.exitLineMicro();
    }

    @Override
    public void sendLiveShowTextMessage(String message) {
        // Wraps the text JSON in a "text" envelope, the type that notifyLiveShowMessageReceived
        // parses back into a TextGenericMessage. The message goes to the chat room stored in
        // LiveState at call time.
        TextGenericMessage textGenericMessage = new TextGenericMessage().setMessage(message).setLevel(configHandler.getLiveLevel())
                .setName(configHandler.getNickname());
        GenericMessage genericMessage = new GenericMessage().setType("text").setData(textGenericMessage.toJson());
        ILiveVideoActions liveVideoActions = LiveVideoActions.getInstance(context);
        liveVideoActions.sendMessage(genericMessage, LiveState.getInstance().getChatRoomId());
    }

    @Override
    public void sendLiveShowPraiseMessage() {
        // Sent as "live_praise". Receivers parse it into a PraiseGenericMessage.
        PraiseGenericMessage praiseGenericMessage = new PraiseGenericMessage();
        praiseGenericMessage.setLevel(configHandler.getLiveLevel());
        praiseGenericMessage.setPraiseUserId(configHandler.getUid());
        praiseGenericMessage.setPraiseUsername(configHandler.getNickname());
        GenericMessage genericMessage = new GenericMessage();
        genericMessage.setType("live_praise");
        genericMessage.setData(praiseGenericMessage.toJson());
        ILiveVideoActions liveVideoActions = LiveVideoActions.getInstance(context);
        liveVideoActions.sendMessage(genericMessage, LiveState.getInstance().getChatRoomId());
    }

    @Override
    public void sendLiveShowCustomizedMessage(String data) {
        // The data string is sent unparsed. Receivers get it back as is through
        // onReceiveCustomizedMessage.
        GenericMessage genericMessage = new GenericMessage().setType("customized").setData(data);
        ILiveVideoActions liveVideoActions = LiveVideoActions.getInstance(context);
        liveVideoActions.sendMessage(genericMessage, LiveState.getInstance().getChatRoomId());
    }

    @Override
    public void rotateCamera() {
        // Always passes true to rotateCamera.
        CallService.getInstance().rotateCamera(true);
    }

    @Override
    public void speakerMute(boolean mute) {
        // Mute and unmute map to separate manager calls. microphoneMute below follows the same
        // pattern.
        if (mute) {
            voipAndroidManager.muteSpeaker();
        } else {
            voipAndroidManager.unmuteSpeaker();
        }
    }

    @Override
    public void microphoneMute(boolean mute) {
        if (mute) {
            voipAndroidManager.muteMicrophone();
        } else {
            voipAndroidManager.unmuteMicrophone();
        }
    }

    @Override
    public void cameraOpenClose(boolean openClose) {
        ICallService callService = CallService.getInstance();
        // Checks that a CallService instance exists, then fetches it again for the open or close
        // call.
        if (callService != null) {
            if (openClose) {
                CallService.getInstance().openCamera();
            } else {
                CallService.getInstance().closeCamera();
            }
        }
    }

    @Override
    public void notifyCallMessage(DuduMessage callMessage) {
        // Synchronous on the caller's thread, like the other message notifications.
        for (MessageListener messageListener : messageListeners) {
            messageListener.onCallMessage(callMessage);
        }
    }

    @Override
    public void notifyDeleteMessage(DuduMessage callMessage, boolean isLatestMsg, DuduMessage latestMsgAfterDeletion) {
        for (MessageListener messageListener : messageListeners) {
            messageListener.onMessageDeleted(callMessage, isLatestMsg, latestMsgAfterDeletion);
        }
    }

    @Override
    public CallListener getCallListener() {
        return callListener;
    }

    @Override
    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }

    @Override
    public void setLiveShowListener(LiveShowListener liveShowListener) {
        this.liveShowListener = liveShowListener;
    }

    @Override
    public LiveShowListener getLiveShowListener() {
        return liveShowListener;
    }

    @Override
    public void setGroupVideoListener(GroupVideoListener groupVideoListener) {
        this.groupVideoListener = groupVideoListener;
    }

    @Override
    public GroupVideoListener getGroupVideoListener() {
        return groupVideoListener;
    }

    @Override
    public void notifyLiveShowMessageReceived(GenericMessage message) {
        // Dispatches on the envelope type, and unknown types are ignored. The text and praise
        // payloads are parsed even when no live-show listener is set.
        Utils.debugFormat("notifyLiveShowMessageReceived: %s", message);
        String type = message.getType();
        String data = message.getData();
        String roomId = message.getRoomId();
        String userId = message.getSenderId();

        switch (type) {
            case "text":
                TextGenericMessage textGenericMessage = JsonHandler.getInstance().fromJson(data, TextGenericMessage.class);
                if (liveShowListener != null) {
                    liveShowListener.onReceiveTextMessage(userId, roomId, textGenericMessage);
                }
                break;
            case "live_praise":
                PraiseGenericMessage praiseGenericMessage = JsonHandler.getInstance().fromJson(data, PraiseGenericMessage.class);
                if (liveShowListener != null) {
                    liveShowListener.onReceivePraiseMessage(roomId, praiseGenericMessage);
                }
                break;
            case "request_line":
                // The line request is forwarded only when the current role is 5. Other roles drop
                // it.
                if (LiveState.getInstance().getRole() == 5) {
                    RequestGuestGenericMessage requestGuestGenericMessage = RequestGuestGenericMessage.fromJson(data);
                    if (liveShowListener != null) {
                        liveShowListener.onRequestLineMessage(roomId, requestGuestGenericMessage);
                    }
                }
                break;
            case "response_line":
                handleLineResponse(data, roomId);
                break;
            case "line_hangup":
                // Role 5 gets the guest callback for any hangup. Role 6 reacts only when the
                // stop-link user is the current user, and then switches the role to 1 before
                // calling back. hangupOnLine runs for every line_hangup, whatever the role and
                // whether or not a listener is set.
                LineHangupGenericMessage lineHangupGenericMessage = LineHangupGenericMessage.fromJson(data);
                if (liveShowListener != null) {
                    if (LiveState.getInstance().getRole() == 5) {
                        liveShowListener.onGuestLineHangupMessage(roomId, lineHangupGenericMessage);
                    } else if (LiveState.getInstance().getRole() == 6 && TextUtils.equals(lineHangupGenericMessage.getStopLinkUserId(), configHandler.getUid())) {
                        LiveState.getInstance().setRole(1);
                        liveShowListener.onAnchorLineHangupMessage(roomId, lineHangupGenericMessage);
                    }
                }
                callService.hangupOnLine(lineHangupGenericMessage.getUserId(), lineHangupGenericMessage.getInnerId(), lineHangupGenericMessage.getStopLinkUserId());
                break;
            case "anchor_resume":
                // The live start event is sent only when the live state is 5 or 6. Other states
                // ignore the resume.
                int state = LiveState.getInstance().getState();
                if (state == 5 || state == 6) {
                    eventSender.sendLiveStartEvent();
                }
                break;
            case "customized":
                if (liveShowListener != null) {
                    liveShowListener.onReceiveCustomizedMessage(roomId, message.getData());
                }
                break;
            // Matches the type string as spelled here, "live_jion".
            case "live_jion":
                if (liveShowListener != null) {
                    JoinGenericMessage joinGenericMessage = JoinGenericMessage.getFromJson(message.getData());
                    liveShowListener.onReceiveSomeoneJoinMessage(roomId, joinGenericMessage);
                }
                break;
        }
    }

    /**
     * Ignored when the current role is 5, or when the response targets another user. Result 1
     * stores the video info and anchor id in LiveState, sends the line-video event and starts the
     * line video. Any other result, for example the 5 sent by rejectLiveShowLineMicRequest, calls
     * rejectLineMicroRequest. In both cases the listener is told afterwards.
     */
    private void handleLineResponse(String data, String roomId) {
        if (LiveState.getInstance().getRole() != 5) {
            LineResponseGenericMessage lineResponseGenericMessage = LineResponseGenericMessage.fromJson(data);
            if (TextUtils.equals(lineResponseGenericMessage.getUserId(), configHandler.getUid())) {
                switch (lineResponseGenericMessage.getResult()) {
                    case 1:
                        LiveVideoInfo liveVideoInfo = lineResponseGenericMessage.getLiveVideoInfo();
                        LiveState.getInstance().setLiveVideoInfo(liveVideoInfo);
                        LiveState.getInstance().setAnchorId(lineResponseGenericMessage.getAnchorId());
                        eventSender.sendLineVideoStartEvent();
                        callService.startLineVideo(liveVideoInfo);
                        break;
                    default:
                        callService.rejectLineMicroRequest();
                        break;
                }
                if (liveShowListener != null) {
                    liveShowListener.onResponseLineMessage(roomId, lineResponseGenericMessage);
                }
            }
        }
    }

    @Override
    public void acceptLiveShowLineMicRequest(String userId) {
        // Acceptance goes through the call service with the current chat room. Rejection, below,
        // is sent as a room message instead.
        callService.startLineMicro(LiveState.getInstance().getChatRoomId(), userId);
    }

    @Override
    public void rejectLiveShowLineMicRequest(String userId) {
        LineResponseGenericMessage lineResponseGenericMessage = new LineResponseGenericMessage();
        // Result 5 is not 1, so on the requesting user's side handleLineResponse takes its default
        // branch and calls rejectLineMicroRequest.
        lineResponseGenericMessage.setResult(5);
        lineResponseGenericMessage.setUserId(userId);
        GenericMessage messageResponse = new GenericMessage();
        messageResponse.setType("response_line");
        messageResponse.setData(lineResponseGenericMessage.toJson());
        ILiveVideoActions liveVideoActions = LiveVideoActions.getInstance(context);
        liveVideoActions.sendMessage(messageResponse, LiveState.getInstance().getChatRoomId());
    }

    @Override
    public CallState.Status getCallStatus() {
        return CallState.getInstance().getStatus();
    }

    @Override
    public void openCamera(boolean isFront) {
        // Uses 256 for the bitrate and 1820 for the aspect, plus the CPU capacity from the config.
        // The final two flags are false and true.
        cameraHandler.startCamera(getParamsMap(isFront, 256, 1820, configHandler.getCpuCapacity()), false,true);
    }

    @Override
    public void closeCamera(VoipComplete voipComplete) {
        cameraHandler.stopCamera(voipComplete);
    }

    /**
     * Every value is stored as a string. Example: (true, 256, 1820, 4) gives camera_position
     * "front", codec_bitrate "256", codec_aspect "1820" and cpu_capacity "4". A new map is built
     * on each call.
     */
    public Map<String, String> getParamsMap(boolean isFront, int defBitrate, int screenAspect, int cpuCapacity) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("camera_position", isFront?"front":"back");
        paramsMap.put("codec_bitrate", String.valueOf(defBitrate));
        paramsMap.put("codec_aspect", String.valueOf(screenAspect));
        paramsMap.put("cpu_capacity", String.valueOf(cpuCapacity));
        return paramsMap;
    }

    @Override
    public void playMusic(int raw) {
        // All tracks are stopped first, so only this one plays. The "audio_play" device lock taken
        // after it is released by stopPlayMusic.
        voipAndroidManager.stopAllMp3Files();
        voipAndroidManager.playMp3File(raw, true, true, false, VoipAndroid.MP3_TYPE.MUSIC);
        DeviceFactory.getDevice("audio_play").lock();
    }

    @Override
    public void stopPlayMusic() {
        voipAndroidManager.stopAllMp3Files();
        DeviceFactory.getDevice("audio_play").unlock();
    }

    @Override
    public void logSetting(boolean sdkLog, boolean voipLog, boolean networkLog) {
        // The SDK log flag is static and global. VoIP logging picks level 3 when on and -1 when
        // off. Network logging is set on the message service.
        Constant.DEBUG_LOG = sdkLog;
        if (voipLog) {
            VoipAndroid.setLogLevel(3);
        } else {
            VoipAndroid.setLogLevel(-1);
        }
        IMService.getInstance_(context).setLogEnable(networkLog);
    }

    @Override
    public void addCallTask(Runnable task, String key) {
        // The keyed form passes false as the flag, while the keyless form below passes an empty
        // key and true, as logout does.
        CallEventQueue.getInstance().addTask(task, key,false);
    }

    @Override
    public void addCallTask(Runnable task) {
        CallEventQueue.getInstance().addTask(task, "",true);
    }

    @Override
    public void callTaskOver(String key) {
        // Hands the key to the queue's lastSyncTaskOver. It takes the same kind of key string as
        // the keyed addCallTask.
        CallEventQueue.getInstance().lastSyncTaskOver(key);
    }

    @Override
    public void setAutoOrientation(boolean autoOrientation) {
        // Fetches the config from the stored context rather than using the configHandler field.
        ConfigHandler.getInstance_(context).setAutoOrientation(autoOrientation);
    }

    private GroupResult getGroupInfo(String groupId) {
        GroupResult group = netHandler.getForGroupQueryResult(groupId,null);
        return group;
    }

    /**
     * Returns the first member whose uid equals userId. It returns null when the group or its
     * member list is null, or when no member matches.
     */
    private ContactResult getContactFromGroupResult(GroupResult groupResult, String userId) {
        if (groupResult != null && groupResult.getMembers() != null) {
            for (ContactResult contactResult : groupResult.getMembers()) {
                if (contactResult.getUid().equals(userId)) {
                    return contactResult;
                }
            }
        }
        return null;
    }

}
