/*
 * Turns server system-notification payloads into local state: database rows for contacts, groups
 * and group members, locally generated chat messages, user notifications, local broadcasts and
 * event-bus events. One lazily created instance wires itself to many other singletons in init.
 * handleSystemNotifyMessage is the entry point. It parses the JSON content, drops uuids the
 * recent-message handler has already seen, then routes on the "type" field, first to a registered
 * NotifyMessageHandler and otherwise to one of the private handle/process methods. Group-call
 * start and close go onto CallEventQueue instead of running inline. Removed group members are kept
 * in a weak map so a later role change for them can still find the contact.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.palmwin.proxy.JsonProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.actions.ContactsActions;
import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.actions.MessageSendActions;
import me.torrenor.mobilecg.actions.MessageUtils;
import me.torrenor.mobilecg.actions.interfaces.IContactsActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupActions;
import me.torrenor.mobilecg.actions.interfaces.IMessageSendActions;
import me.torrenor.mobilecg.actions.interfaces.IMessageUtils;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.database.entity.ContactType;
import me.torrenor.mobilecg.database.entity.ConversationType;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.Gender;
import me.torrenor.mobilecg.database.entity.GroupContactRecord;
import me.torrenor.mobilecg.database.entity.GroupContactType;
import me.torrenor.mobilecg.events.GroupCallCommand;
import me.torrenor.mobilecg.events.GroupDismissEvent;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.GroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.GroupVideoManager;
import me.torrenor.mobilecg.handler.MessageHandler;
import me.torrenor.mobilecg.handler.RecentMessageHandler;
import me.torrenor.mobilecg.handler.SlideSceneHandler;
import me.torrenor.mobilecg.handler.StringHandler;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoManager;
import me.torrenor.mobilecg.handler.interfaces.IRecentMessageHandler;
import me.torrenor.mobilecg.handler.interfaces.ISlideSceneHandler;
import me.torrenor.mobilecg.handler.interfaces.IStringHandler;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IUserHandler;
import me.torrenor.mobilecg.net.protocol.ContactResult;
import me.torrenor.mobilecg.net.protocol.GroupResult;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.CGSDKInternal;
import me.torrenor.mobilecg.util.interfaces.ICallUtils;
import me.torrenor.mobilecg.util.interfaces.IContactCacheManager;
import me.torrenor.mobilecg.util.interfaces.IGroupCacheManager;
import me.torrenor.mobilecg.util.interfaces.IJsonHandler;
import me.torrenor.mobilecg.util.interfaces.IJsonUtils;
import me.torrenor.mobilecg.util.interfaces.ILanguageUtils;
import me.torrenor.mobilecg.util.interfaces.ILocalMessageUtils;
import me.torrenor.mobilecg.util.interfaces.INotifyMessageUtils;
import me.torrenor.mobilecg.util.interfaces.INotifyUtils;
import me.torrenor.mobilecg.util.interfaces.ISequenceGenerator;
import me.torrenor.mobilecg.util.notifyhandler.GifGroupChatMessageHandler;
import me.torrenor.mobilecg.util.notifyhandler.GifSingleChatMessageHandler;
import me.torrenor.mobilecg.util.notifyhandler.NotifyMessageHandler;
import me.torrenor.mobilecg.util.notifyhandler.UserDefinedGroupChatMessageHandler;
import me.torrenor.mobilecg.util.notifyhandler.UserDefinedSingleChatMessageHandler;
import me.torrenor.mobilecg.util.notifyhandler.UserUpdateMessageHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessageUtils implements INotifyMessageUtils {

    /**
     * Static, so every instance shares them and they are loaded only once by initUnsupportMessage.
     * UNSUPPORT_STR is the unknown-message tips format with one placeholder. UNSUPPORT_DEFAULT is
     * that format already filled with the "this message" resource, and handleUnsupport uses it
     * when no usable description arrives.
     */
    private static String UNSUPPORT_STR = null;
    private static String UNSUPPORT_DEFAULT = null;
    private static Object gameRWLock = new Object();

    IGroupVideoContactsHandler groupVideoContactsHandler;

    private static final int RECENT_POOL_SIZE = 100;

    MainApp mApp;

    IContactsActions contactsAction;
    IGroupActions groupActions;
    IMessageSendActions messageSendActions;

    IDBHandler dbHandler;
    IStringHandler stringHandler;
    IUserHandler userHandler;
    IMService imService;
    /**
     * Internal SDK handle. sendContactJoinGroupMessage reports its synthesized group notice
     * through it so SDK listeners see it like a received message.
     */
    private CGSDKInternal cgsdkClient;

    IJsonHandler jsonHandler;
    IJsonUtils jsonUtils;
    ISystemStatus systemStatus;
    IMessageUtils messageUtils;
    IEventSender eventSender;

    IConfig configHandler;
    ILanguageUtils languageUtils;
    ICallUtils callUtils;
    IContactCacheManager contactCacheManager;
    IGroupCacheManager groupCacheManager;
    ISequenceGenerator sequenceGenerator;
    INotifyUtils notifyUtils;
    ILocalMessageUtils localMessageUtils;
    ISlideSceneHandler slideSceneHandler;
    IGroupVideoManager groupVideoManager;
    IRecentMessageHandler recentMessageHandler;

    private Context context_;

    /**
     * The single instance, created under the class lock in newInstance_ and returned by both
     * factory methods.
     */
    private static NotifyMessageUtils instance_;

    /**
     * Holds the group-contact row of a member removed from a group, keyed "groupId-userId".
     * handleRemoveUserFromGroup fills it before the row is deleted, and updateContactRole reads it
     * when the database no longer has that member. Because it is weak-keyed, the garbage collector
     * may clear an entry, so a lookup can still return null.
     */
    private Map<String, DuduGroupContact> mapDeletedGroupContacts = new WeakHashMap<String, DuduGroupContact>();

    /**
     * Joins group id and contact id with a dash; for example group "g1" and user "u7" give the key
     * "g1-u7".
     */
    private static final String GROUP_CONTACT_KEY_FORMAT = "%s-%s";

    /**
     * Maps a payload "type" string to its handler. handleSystemNotifyMessage checks it before the
     * built-in if-chain, so a registered type is never seen by the private handlers below.
     */
    private Map<String, NotifyMessageHandler> notifyMessageHandlerMap;

    /**
     * Synchronized on the class, so concurrent first calls build the instance only once. The null
     * check runs again here, which lets getInstance_ test without a lock. init_ runs before the
     * instance is returned to anyone.
     */
    public static synchronized NotifyMessageUtils newInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new NotifyMessageUtils(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    /**
     * mApp is set before init runs, and the unsupported-message strings are loaded after it. Both
     * must be in place before any notification arrives.
     */
    private void init_() {

        mApp = MainApp.getInstance();

        init();
        initUnsupportMessage();

    }

    /**
     * Reads instance_ without a lock. When it is null, the call goes to the synchronized
     * newInstance_, which checks again before creating.
     */
    public static NotifyMessageUtils getInstance_(Context context) {
        return instance_ == null ? newInstance_(context) : instance_;
    }

    /**
     * Stores the application context so the long-lived singleton holds no shorter-lived context.
     * Callers must use the factory methods, because the constructor alone leaves every
     * collaborator null.
     */
    private NotifyMessageUtils(Context context) {
        context_ = context.getApplicationContext();
    }

    /**
     * The null check on the shared static means the resource lookup and format run only on the
     * first init.
     */
    private void initUnsupportMessage() {
        if (UNSUPPORT_STR == null) {
            UNSUPPORT_STR = context_.getString(R.string.solrofen_chat_unknow_tips);
            UNSUPPORT_DEFAULT = String.format(UNSUPPORT_STR,
                    context_.getString(R.string.solrofen_this_message));
        }

    }

    /**
     * Fills every collaborator field from its own singleton. handleSystemNotifyMessage and the
     * handlers use these fields without null checks, so this must finish before the first
     * notification. The handler map is built last.
     */
    private void init() {
        configHandler = ConfigHandler.getInstance_(context_);
        // ContactsActions and GroupActions both receive this instance, so they get a reference
        // back to this object while it is still being initialised.
        contactsAction = ContactsActions.getInstance_(context_, this);
        groupActions = GroupActions.getInstance_(context_, this);
        messageSendActions = MessageSendActions.getInstance_(context_);

        jsonHandler = JsonHandler.getInstance();
        jsonUtils = me.torrenor.mobilecg.util.JsonUtils.getInstance_();

        messageUtils = MessageUtils.getInstance_(context_);
        systemStatus = SystemStatus.getInstance_();
        eventSender = EventSender.getInstance_();

        languageUtils = me.torrenor.mobilecg.util.LanguageUtils.getInstance_(context_);

        callUtils = CallUtils.getInstance_(context_);
        contactCacheManager = ContactCacheManager.getInstance_(context_);

        sequenceGenerator = SequenceGenerator.getInstance_();
        notifyUtils = NotifyUtils.getInstance_(context_);

        groupCacheManager = GroupCacheManager.getInstance_(context_);

        localMessageUtils = me.torrenor.mobilecg.util.LocalMessageUtils.getInstance_(context_);
        groupVideoContactsHandler = GroupVideoContactsHandler.getInstance_();
        slideSceneHandler = SlideSceneHandler.getInstance_(context_);

        dbHandler = DBHandler.getInstance_(context_);

        groupVideoManager = GroupVideoManager.getInstance_();
        recentMessageHandler = RecentMessageHandler.getInstance_();

        stringHandler = StringHandler.getInstance_();
        userHandler = UserHandler.getInstance_(context_);

        imService = IMService.getInstance_(context_);
        cgsdkClient = CGSDKClientImpl.getInternalInstance();

        initNotifyMessageHandlers();

    }

    /**
     * The value at key is read as a string and then deserialized. The payload must therefore carry
     * the user as a JSON-encoded string or as an object that getString renders as JSON text. What
     * comes back for a missing key depends on jsonUtils and jsonHandler.
     */
    private me.torrenor.mobilecg.database.entity.DuduContact readContactFromJSON(
            JSONObject obj, String key) {

        String str = jsonUtils.getString(obj, key);
        return jsonHandler.fromJson(str,
                me.torrenor.mobilecg.database.entity.DuduContact.class);
    }

    /**
     * Same two-step read as readContactFromJSON, but into a GroupResult. handleAddedToGroup uses
     * it to read the "group" entry of the info object.
     */
    private GroupResult readGroupFromJSON(JSONObject obj,
                                          String key) {

        String str = jsonUtils.getString(obj, key);
        return jsonHandler.fromJson(str,
                GroupResult.class);
    }

    /**
     * Registers five built-in chat and user-update types, then adds the SDK's handlers. putAll
     * replaces existing keys, so an SDK handler with the same type string takes the place of the
     * built-in one.
     */
    private void initNotifyMessageHandlers(){
        this.notifyMessageHandlerMap = new HashMap<>();

        this.notifyMessageHandlerMap.put("chat_user_define_contact", new UserDefinedSingleChatMessageHandler());
        this.notifyMessageHandlerMap.put("chat_user_define_group", new UserDefinedGroupChatMessageHandler());
        this.notifyMessageHandlerMap.put("user_update", new UserUpdateMessageHandler());
        this.notifyMessageHandlerMap.put("chat_user_gif_contact", new GifSingleChatMessageHandler());
        this.notifyMessageHandlerMap.put("chat_user_gif_group", new GifGroupChatMessageHandler());

        this.notifyMessageHandlerMap.putAll(CGSDKClientImpl.getInternalInstance().getNotifyMessageHandlerMap());

    }

    /**
     * Expects content to be a JSON object with a "type" and, for most types, an "info" object. It
     * returns true when a registered handler or a known branch takes the message. It returns false
     * for a duplicate uuid, "unsupport", the "chat_" fallback, any unmatched type and any
     * exception. Every return in the try still runs the finally block, so the uuid is recorded on
     * every path, including duplicates and parse failures.
     */
    @Override
    public Boolean handleSystemNotifyMessage(long uuid, String from,
                                             String cid, String content, long timestamp, String msg_uuid) {
        // JSONObject
        // {
        // "type": "contact_request",
        // "info":{
        // "user":{...},
        // "msg":""
        // },
        // }
        boolean needReply = false;
        // Declared outside the try because it is assigned there. That second assignment stops it
        // being effectively final, which is why the lambdas below capture copies.
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject(content);

            String type = jsonUtils.getString(jsObj, "type");
            Utils.debugFormat("handleSystemNotifyMessage uuid:%d,msg_uuid:%s,type:%s, content: %s", uuid, msg_uuid, type, content);

            // The duplicate test runs after parsing. Malformed content therefore throws before it,
            // but its uuid is still recorded in the finally block.
            if (recentMessageHandler.isMessageDuplicate(uuid)) {
                Utils.debug("handleSystemNotifyMessage duplicate");
                return needReply;
            }

            NotifyMessageHandler handler = this.notifyMessageHandlerMap.get(type);

            // A registered handler gets both the raw content and the parsed object, and the
            // message counts as handled whatever the handler does.
            if (handler != null) {
                handler.handleNotifyMessage(from, cid, uuid, content, jsObj, timestamp, msg_uuid);
                return true;
            }


            // group_create passes needShowCreateMessage as true, whereas both add-user paths pass
            // false. The refresh event that follows carries an empty group id.
            if (type.equals("group_create")) {
                /*
                 * New group create
                 */
                handleGroupCreateMessage(jsObj.getJSONObject("info"), true);
                eventSender
                        .sendGroupRefreshEvent("");
                return true;
            } else if (type.equals("group_update")) {
                /*
                 * Group update result
                 */
                handleGroupUpdate(jsObj.getJSONObject("info"));
                return true;
            } else if (type.equals("group_exit")) {
                // group_exit refreshes the group list after processQuitGroup. group_dismiss sends
                // its own dismiss event from inside processDismissGroup.
                processQuitGroup(jsObj.getJSONObject("info"));
                eventSender
                        .sendGroupRefreshEvent("");
                return true;
            } else if (type.equals("group_dismiss")) {
                processDismissGroup(jsObj.getJSONObject("info"));
                return true;
            } else if (type.equals("group_adduser")) {
                /*
                 * added to another group
                 */
                handleAddedToGroup(jsObj.getJSONObject("info"), false, true);
                return true;
            } else if (type.equals("group_apply_adduser")) {
                // Same handler as group_adduser, but isForward is false. Any "from" field is
                // ignored, and the join notice is worded without an inviter.
                handleAddedToGroup(jsObj.getJSONObject("info"), false, false);
                return true;
            } else if (type.equals("group_removeuser")) {
                handleRemoveUserFromGroup(jsObj.getJSONObject("info"));
                return true;
            } else if (type.equals("group_call_apply")) {
                Utils.debug("GroupVideoTest type " + type);
                // Copied into a final local so the lambda can capture it. The info object is read
                // with optJSONObject, so a missing key reaches handleGroupCallCommand as null and
                // is ignored there.
                JSONObject finalJsObj = jsObj;
                // The call start is queued rather than run inline. Command 0 selects the create
                // path in handleGroupCallCommand, and the notification timestamp becomes the
                // sending time of the local notice.
                CallEventQueue.getInstance().addTask(() ->
                        handleGroupCallCommand(finalJsObj.optJSONObject("info"), 0, timestamp), "", true);

                return true;
            } else if (type.equals("group_call_speak_apply")) {
                Utils.debug("GroupVideoDebug type " + type);
                handleGroupVideoActorApply(jsObj.getJSONObject("info"));
                return true;
            } else if (type.equals("group_call_accept")) {
                Utils.debug("GroupVideoDebug type " + type);
                handleGroupVideoActorConfirm(jsObj.getJSONObject("info"));
                return true;
            } else if (type.equals("group_call_exit")) {
                Utils.debug("GroupVideoTest type " + type);
                // group_call_exit and group_call_role_change share one handler. The payload's
                // "role" value decides whether the member is added or removed.
                handleGroupCallRoleChange(jsObj.getJSONObject("info"));
                return true;
            } else if (type.equals("group_call_role_change")) {
                Utils.debug("GroupVideoTest type " + type);
                handleGroupCallRoleChange(jsObj.getJSONObject("info"));
                return true;
            } else if (type.equals("group_call_close")) {
                Utils.debug("GroupVideoTest type " + type);
                JSONObject finalJsObj1 = jsObj;
                // Command 4 selects the finish path: the group's video information is removed and
                // a finished event goes to the SDK listener.
                CallEventQueue.getInstance().addTask(() ->
                        handleGroupCallCommand(finalJsObj1.optJSONObject("info"), 4, timestamp), "", true);
                return true;
            } else if (type.equals("call_scene_apply")) {
                Utils.debug("CallSceneDebug call scene apply");
                // Command 1 stores a call scene and command 2 ends it. handleCallSceneChange uses
                // no other values.
                handleCallSceneChange(jsObj.getJSONObject("info"), 1);
                return true;
            } else if (type.equals("call_scene_end")) {
                Utils.debug("CallSceneDebug call scene end");
                handleCallSceneChange(jsObj.getJSONObject("info"), 2);
                return true;
            } else if (type.equals("group_apply")) {
                handleGroupApply(jsObj.getJSONObject("info"));
                return true;
            } else if(type.equals("apply_join_group")){
                handleApplyJoinGroup(jsObj.getJSONObject("info"));
                return true;
            } else if (type.equals("get_session_key")) {
                processGetSessionKeyMsg(jsObj);
                return true;
            } else if (type.equals("update_session_key")) {
                processUpdateSessionKeyMsg(jsObj);
                return true;
            } else if (type.equals("notify_find_radar")) {
                processLoactionRadarAddMsg(jsObj);
                return true;
            } else if(type.equals("contact_request")){
                newFriendRequest(jsObj);
                return true;
            } else if(type.equals("contact_request_success")){
                addContactSuccess(jsObj);
                return true;
            } else if(type.equals("instance_call")){
                handleInstanceCall(jsObj, timestamp);
                return true;
            } else if (type.equals("group_comment")) {
                // "info" is read with optString and parsed again, so it may arrive as a nested
                // object or as a JSON-encoded string. The DuduMessage returned by
                // handlePraiseVideo is not used here.
                handlePraiseVideo(new JSONObject(jsObj.optString("info")), timestamp, true);
                return true;
            } else if (type.equals("video_share_interactive")) {
                handleVideoShareInteractive(jsObj.getJSONObject("info"));
                return true;
            } else if (type.equals("video_share_comment")) {
                handleVideoShareComment(jsObj.getJSONObject("info"));
                return true;
            } else if (type.equals("unsupport")) {
                // Only logged. Control falls through to the final return, so the result is false.
                Utils.debug("NotSupport message "+jsonUtils.getString(jsObj, "info"));
            } else if (type.startsWith("chat_")) // Other unknown messages from
            // server
            {
                handleUnsupport(jsObj, timestamp, uuid);
            }
        } catch (Exception e) {
            Utils.debug("handleSystemNotifyMessage : " + e.toString());
            needReply = false;
            e.printStackTrace();
        } finally {
            // Runs for every uuid, so a later copy of the same notification is dropped by the
            // duplicate check above.
            recentMessageHandler.putNewMessage(uuid);
        }
        return needReply;
    }

    /**
     * The group is read from the cache before deleteOneGroup, so its name is still there for the
     * dismissal notice. The dismiss event and the removal of the group's video information follow
     * even when the group was not cached.
     */
    private void processDismissGroup(JSONObject jsonObject) {
        try {
            String groupId = jsonObject.getString("group_id");
            DuduGroup group = groupCacheManager.getDuduGroup(groupId);
            dbHandler.deleteOneGroup(groupId);
            if (group != null) {
                localMessageUtils.groupDismissByOwnerMessage(group.getGroupName(), false);
            }
            sendGroupDismissIntent(groupId);
            groupVideoManager.removeOneGroupAllInfo(groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendGroupDismissIntent(String groupId) {
        eventSender.sendGroupDismissEvent(new GroupDismissEvent(groupId));
    }

    /**
     * Distinguishes the current user leaving from another member leaving. For the current user,
     * only the group row is deleted: no notice, broadcast or count check. For another member,
     * group and contact are read before the member row is removed, so the notice can still use
     * their names.
     */
    private void processQuitGroup(JSONObject jsonObject) {
        try {
            String groupId = jsonObject.getString("group_id");
            String userId = jsonObject.getString("user_id");
            // Member count as reported by the server. updateGroupStatus compares it with the local
            // count after the removal.
            int number = jsonUtils.getInt(jsonObject, "number");

            Utils.debugFormat("Group processQuitGroup groupId %s", groupId);


            boolean isMySelf = false;
            if (configHandler.getUid().equals(userId)) {
                isMySelf = true;
            }
            if (isMySelf) {
                dbHandler.deleteOneGroup(groupId);
            } else {
                DuduGroup group = groupCacheManager.getDuduGroup(groupId);
                DuduContact contact = dbHandler.getDuduContact(userId);
                dbHandler.removeContactFromGroup(groupId, userId);
                if (contact != null && group != null) {
                    // The quit notice is shown only when the current user created the group, and
                    // only when both the group and the contact were found locally.
                    boolean isGroupOwner = TextUtils.equals(group.getGroupCreator(), configHandler
                            .getUid());
                    if (isGroupOwner) {
                        localMessageUtils.contactQuitGroupMessage(group.getGroupName(), contact
                                .getShowName());
                    }
                }

                LocalBroadcastManager.getInstance(context_).sendBroadcast(
                        new Intent("me.torrenor.open_new_contact_request_change"));
                sendGroupContactRefreshIntent(groupId);

                // Runs after removeContactFromGroup, so the local count already excludes the
                // member who left.
                updateGroupStatus(number, groupId);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deserializes the "group" object into a GroupResult and lets userHandler build and store the
     * group from the full payload. Any failure is logged and gives null.
     */
    private DuduGroup handleGroupCreateMessage(JSONObject jsonObject, boolean needShowCreateMessage) {
        DuduGroup group = null;
        try {
            JSONObject groupObj = jsonObject.getJSONObject("group");
            GroupResult groupResult = jsonHandler.fromJson(groupObj.toString(), GroupResult.class);
            group = userHandler.createGroupFromGroupResult(groupResult, needShowCreateMessage);
        } catch (Exception e) {
            Utils.debug("handleAddNewGroup error : " + e.getMessage());
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Unlike handleGroupCreateMessage, only the group id is taken from the payload, and
     * userHandler.createGroup builds the group from that id. Any failure, including a missing
     * "group" or "id", gives null.
     */
    private DuduGroup handleAddNewGroup(JSONObject jsonObject, boolean needShowCreateMessage) {
        DuduGroup group = null;
        try {
            JSONObject groupObj = jsonObject.getJSONObject("group");
            String groupId = groupObj.getString("id");
            group = userHandler.createGroup(groupId, needShowCreateMessage);
        } catch (Exception e) {
            Utils.debug("handleAddNewGroup error : " + e.getMessage());
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Parses "group" with JsonProxy instead of jsonHandler, then converts it and updates the
     * stored group. A null parse result ends in the catch through the dereference, so no update
     * event is sent.
     */
    private void handleGroupUpdate(JSONObject jsonObject) {
        try {
            GroupResult groupResult = JsonProxy.fromJson(jsonObject.getString("group"), GroupResult.class);
            DuduGroup group = groupResult.toDuduGroup();
            userHandler.updateGroup(group);
            eventSender.sendGroupInfoUpdateEvent(group.getGroupId());
        } catch (Exception e) {
            Utils.debug("handleGroupUpdate error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each id is read in turn. If a key is missing, that id and any later ones stay empty strings,
     * and the cache and user lookups still run with them. The local praise notice is always
     * attempted, and the method always returns null.
     */
    @Override
    public DuduMessage handlePraiseVideo(JSONObject obj, long timestamp, boolean showPraiseMessage) {
        String groupId = "";
        String praiseUserId = "";
        String targetUserId = "";
        try {
            groupId = obj.getString("group_id");
            praiseUserId = obj.getString("praiser_user_id");
            targetUserId = obj.getString("target_user_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DuduGroup fromGroup = groupCacheManager.getDuduGroup(groupId);
        DuduContact praiseUser = userHandler.getUserInfo(praiseUserId);
        DuduContact beingPraisedUser = userHandler.getUserInfo(targetUserId);
        localMessageUtils.sendPraiseShortVideoTextMessage(fromGroup, praiseUser, beingPraisedUser, timestamp);
        return null;
    }

    /**
     * All five keys are required; if any is missing, the exception is logged and nothing is sent.
     * The original video message is found by the server message id. If it is not stored locally,
     * sendVideoShareInteractiveMessage drops the notice.
     */
    private void handleVideoShareInteractive(JSONObject jsonObject) {
        try {
            int type = jsonObject.getInt("type");
            int action = jsonObject.getInt("action");
            int total = jsonObject.getInt("total");
            long messageId = jsonObject.getLong("message_id");
            long timeStamp = jsonObject.getLong("timestamp");

            DuduMessage duduMessage = dbHandler.getDuduMessageByMsgId(messageId);
            String content =getVideoShareInteractiveString(type, action, total);
            sendVideoShareInteractiveMessage(duduMessage, content, timeStamp);
        } catch (JSONException e) {
            Utils.debugFormat("handleVideoShareInteractive %s ", e.getMessage());
        }
    }

    /**
     * Type 0 gives a single play or like notice, and type 1 gives a counted one. For example, type
     * 1 with action 2 and total 5 formats the "like more" string with 5. Any other type or action
     * falls back to the unknown-tips resource as stored, unformatted.
     */
    private String getVideoShareInteractiveString(int type, int action, int total) {
        if (type == 0) {
            if (action == 1) {
                return context_.getString(R.string.solrofen_video_share_play);
            } else if (action == 2) {
                return context_.getString(R.string.solrofen_video_share_like);
            }
        } else if (type == 1) {
            if (action == 1) {
                return String.format(context_.getString(R.string.solrofen_video_share_play_more), total);
            } else if (action == 2) {
                return String.format(context_.getString(R.string.solrofen_video_share_like_more), total);
            }
        }
        return context_.getString(R.string.solrofen_chat_unknow_tips);
    }

    /**
     * Injects the notice as an incoming text message of the "message_notice" push kind into the
     * video message's conversation. It gets a fresh local sequence number, a random message uuid
     * and the server-supplied time. Nothing happens when the original message is null.
     */
    private void sendVideoShareInteractiveMessage(DuduMessage videoMessage, String content, long timeStamp) {
        if (null != videoMessage) {
            MessageHandler msgHandler = MessageHandler.getPushMessageHandler(context_, "message_notice");
            msgHandler.setContent(content);
            msgHandler.setSender(videoMessage.getConversationId());
            msgHandler.setUuid(sequenceGenerator.getSequence());
            msgHandler.setMsgUuid(UUID.randomUUID().toString());
            msgHandler.setType("text");
            msgHandler.setTimestamp(timeStamp);
            msgHandler.handle();
        }
    }

    /**
     * An empty contents array returns before the database lookup. Otherwise each comment becomes
     * its own text notice with its own timestamp, in array order. A missing key partway through
     * stops the loop, and the notices already sent remain.
     */
    private void handleVideoShareComment(JSONObject jsonObject) {
        try {
            // type and total are only read to validate the payload
            jsonObject.getInt("type");
            jsonObject.getInt("total");
            long messageId = jsonObject.getLong("message_id");
            JSONArray contents = jsonObject.getJSONArray("contents");
            if( contents == null || contents.length() == 0) {
                return;
            }
            DuduMessage duduMessage = dbHandler.getDuduMessageByMsgId(messageId);
            if (null == duduMessage) {
                return;
            }
            for (int i = 0; i < contents.length(); i++) {
                JSONObject comment = contents.getJSONObject(i);
                String content = comment.getString("content");
                long timeStamp = comment.getLong("timestamp");
                sendVideoShareInteractiveMessage(duduMessage, content, timeStamp);
            }
        } catch (JSONException e) {
            Utils.debugFormat("handleVideoShareInteractive %s ", e.getMessage());
        }
    }

    /**
     * @param jsonObject            group notification info
     * @param needShowCreateMessage whether a newly created group shows its create message
     * @param isForward             whether the inviter is read from "from"
     */
    private void handleAddedToGroup(JSONObject jsonObject, boolean needShowCreateMessage, boolean isForward) {
        // Does nothing when the current user is the admin named in the payload. If the group is
        // not cached, it is created from its id, announced to the current user and counted, and
        // the method returns. For a known group, each listed member except the creator is named in
        // one join notice. A member with a pending NEW_REQUEST row is upgraded to REQUEST_APPROVE;
        // the others are inserted. The apply records are then approved and a refresh is broadcast.
        try {
            String oldInviter = null;
            String admin = "";
            // Only group_adduser passes isForward as true. Otherwise oldInviter stays null and
            // every notice is worded without an inviter.
            if (isForward && jsonObject.has("from")) { // 转发邀请
                oldInviter = jsonObject.getString("from");
            }

            if (jsonObject.has("admin")) {
                admin = jsonObject.getString("admin");
            }
            if (configHandler.getUid().equals(admin)) {
                return;
            }

            GroupResult groupResult = readGroupFromJSON(jsonObject, "group");
            if (groupResult != null) {

                // The id from the payload decides the path: an uncached group goes through
                // creation, a cached one through member insertion.
                DuduGroup group = groupCacheManager.getDuduGroup(groupResult.getId());

                if (group == null) {
                    DuduGroup newGroup = handleAddNewGroup(jsonObject, needShowCreateMessage);
                    if (newGroup != null) {
                        localMessageUtils.sendInviteMeJoinGroupMessage(oldInviter, newGroup);
                    }

                    // Sends the new group's id, or an empty id when creation failed. The count
                    // check runs in either case.
                    eventSender
                            .sendGroupRefreshEvent(newGroup != null ? newGroup.getGroupId() : "");

                    updateGroupStatus(groupResult.getCount(), groupResult.getId());
                    return;
                }

                ContactResult[] members = groupResult.getMembers();
                if (members != null && members.length > 0) {
                    DuduContact[] contactArray = new DuduContact[members.length];
                    List<DuduContact> contactList = new ArrayList<DuduContact>();

                    // 记录邀请的联系人名称
                    StringBuffer inviteNamesBuffer = new StringBuffer();
                    String me = "";// 自己的名字
                    for (int i = 0; i < members.length; i++) {
                        contactArray[i] = members[i].toDuduContact();
                        Utils.debugFormat("GroupAddUser uuid:%s,seq:%d", contactArray[i].getDuduUid(), contactArray[i].getSeq());
                        // The group creator is skipped entirely: not named, not upgraded and not
                        // inserted. approvedApplyRecord still receives the creator in
                        // contactArray.
                        if (TextUtils.equals(contactArray[i].getDuduUid(), group.getGroupCreator())) {
                            continue;
                        }

                        // The current user appears as the localized "you" string. The comma after
                        // it depends on the total member count in the payload, not on how many
                        // names follow. It is kept apart from the other names and later placed in
                        // front of them.
                        if (TextUtils.equals(contactArray[i].getDuduUid(), configHandler.getUid())) {
                            me = mApp.getString(R.string.solrofen_group_showname_you);
                            if (1 != members.length) {
                                me = me + ", ";
                            }
                        } else {
                            if (inviteNamesBuffer.toString().length() > 0) {
                                inviteNamesBuffer.append(", ");
                            }

                            // A locally known contact's show name is preferred over the name in
                            // the payload.
                            DuduContact tempContact = userHandler.getUserInfo(contactArray[i].getDuduUid());

                            if (tempContact != null) {
                                inviteNamesBuffer.append(tempContact.getShowName());
                            } else {
                                inviteNamesBuffer.append(contactArray[i].getShowName());
                            }
                        }

                        DuduGroupContact groupContact = dbHandler.getGroupContact(group.getGroupId(),
                                contactArray[i].getDuduUid());

                        // A member who asked to join earlier already has a row, so only that row's
                        // type changes. Inserting the member again would duplicate them.
                        if (groupContact != null && groupContact.getPersonType() == GroupContactType.NEW_REQUEST) {
                            dbHandler.updateGroupContactInfo(group.getGroupId(), groupContact,
                                    GroupContactType.REQUEST_APPROVE);
                        } else {
                            contactList.add(contactArray[i]);
                        }
                    }

                    // For example, a "you" string of "You, " followed by a buffer of "Ann, Bob"
                    // gives "You, Ann, Bob".
                    String invitedGroupContactNames = me + inviteNamesBuffer.toString();

                    // The join notice is stored and broadcast before the members are saved to the
                    // database.
                    sendContactJoinGroupMessage(group, oldInviter, invitedGroupContactNames);

                    // 保存联系人到群组
                    dbHandler.addContactIntoGroup(group,
                            contactList.toArray(new DuduContact[contactList.size()]));
                    dbHandler.approvedApplyRecord(group, contactArray, admin, oldInviter);
                    sendGroupContactRefreshIntent(groupResult.getId());
                }
                // Runs even when the payload lists no members, so the group's contact status can
                // still be cleared when the counts already match.
                updateGroupStatus(groupResult.getCount(), groupResult.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Local broadcast that tells listeners to reload the member list of one group, which is
     * carried in the "group_id" extra.
     */
    private void sendGroupContactRefreshIntent(String groupId) {
        Intent i = new Intent("me.torrenor.open_group_contact_refresh");
        i.putExtra("group_id", groupId);
        LocalBroadcastManager.getInstance(context_).sendBroadcast(i);
    }

    /**
     * Distinguishes whether the current user or another member was removed. For the current user,
     * every trace of the group is removed: notice, dismiss event, video information, participant
     * lists and finally the database row, after the group name has been read. For another member,
     * their row is kept in mapDeletedGroupContacts so later call-role messages can still find it.
     * Then the row is deleted, refresh broadcasts go out and the member count is checked.
     */
    private void handleRemoveUserFromGroup(JSONObject jsonObject) {
        try {
            String groupId = jsonObject.getString("group_id");
            String userId = jsonObject.getString("user_id");
            int serverCount = jsonUtils.getInt(jsonObject, "number");


            if (configHandler.getUid().equals(userId)) {
                Utils.debug("Group handleRemoveUserFromGroup remove myself");
                DuduGroup group = groupCacheManager.getDuduGroup(groupId);
                if (group != null) {
                    localMessageUtils.removeMeFromGroupMessage(group.getGroupName());
                }
                sendGroupDismissIntent(groupId);
                groupVideoManager.removeOneGroupAllInfo(groupId);
                groupVideoContactsHandler.clearAllMembers(groupId);
                dbHandler.deleteOneGroup(groupId);
            } else {
                Utils.debug("Group handleRemoveUserFromGroup remove other");
                DuduGroupContact contact = dbHandler.getGroupContact(groupId, userId);
                if (contact != null) {
                    mapDeletedGroupContacts.put(getGroupContactKey(groupId, userId), contact);
                }
                dbHandler.removeContactFromGroup(groupId, userId);
                LocalBroadcastManager.getInstance(context_).sendBroadcast(
                        new Intent("me.torrenor.open_new_contact_request_change"));
                sendGroupContactRefreshIntent(groupId);

                updateGroupStatus(serverCount, groupId);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the group's contact-status flag only when the local member count equals the server
     * count. For example, a server count of 5 with 4 local rows leaves the flag as it was. A count
     * of 5 with 5 rows sets it to false.
     */
    private void updateGroupStatus(int serverCount, String groupId) {
        int count = dbHandler.getContactsCountByGroupId(groupId);
        Utils.debugFormat("GroupContactsDebug updateGroupStatus serverContactCount %d, count %d", serverCount, count);
        if (count == serverCount) {
            Utils.debug("GroupContactsDebug update flag to false");
            dbHandler.updateDuduGroupContactStatus(groupId, false);
        }
    }

    private String getGroupContactKey(String groupId, String contactId) {
        return String.format(GROUP_CONTACT_KEY_FORMAT, groupId, contactId);
    }

    /**
     * Runs on CallEventQueue. Command 0 posts the local "video created" notice, stores the room
     * information and picks the created event. Command 4 drops the group's video information and
     * picks the finished event. For any other command, only the UI task below is queued and the
     * SDK listener is not called.
     */
    private void handleGroupCallCommand(JSONObject jsonObject, int command, long sendTime) {
        if (jsonObject != null) {
            try {
                String groupId = jsonObject.getString("group_id");
                GroupVideoResult videoResult = jsonHandler.fromJson(jsonObject.toString(),
                        GroupVideoResult.class);
                Utils.debugFormat("GroupVideo groupId %s, roomId %s, commandType %d", groupId,
                        videoResult.getRoomId(), command);
                CGSDKClient.GroupVideoEvent groupVideoEvent = null;
                if (command == 0) {
                    DuduGroup group = groupCacheManager.getDuduGroup(groupId);
                    DuduContact contact = userHandler.getUserInfo(
                            videoResult.getFromUserId(), true,
                            ContactType.GROUP);
                    localMessageUtils.sendGroupVideoCreateMessage(group, contact, true, sendTime);
                    groupVideoManager.addOneGroupVideoInformation(groupId, videoResult);
                    groupVideoEvent = CGSDKClient.GroupVideoEvent.SYSTEM_VIDEO_CREATED;
                } else if (command == 4) {
                    groupVideoManager.removeOneGroupAllInfo(groupId);
                    groupVideoEvent = CGSDKClient.GroupVideoEvent.SYSTEM_VIDEO_FINISHED;
                }
                // A second task, keyed "groupVideoSysCommandUI", delivers the command to the UI.
                // When the event sender reports it was not delivered, the task marks that key
                // finished on the queue itself.
                CallEventQueue.getInstance().addTask(() -> {
                    GroupCallCommand message = new GroupCallCommand(command, groupId, videoResult);
                    boolean sendResult = eventSender.sendGroupCallCommand(message);
                    if (!sendResult) {
                        CallEventQueue.getInstance().lastSyncTaskOver("groupVideoSysCommandUI");
                    }
                }, "groupVideoSysCommandUI", false);
                CGSDKClient.GroupVideoListener groupVideoListener = CGSDKClientImpl.getInternalInstance()
                        .getGroupVideoListener();
                // The SDK listener is optional. It is told only when one is registered and the
                // command was 0 or 4.
                if (groupVideoListener != null && groupVideoEvent != null) {
                    groupVideoListener.onGroupVideoEvent(groupVideoEvent, groupId, videoResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the join request against the room and tells the SDK listener. "role" is read but its
     * value is not used, so its absence still aborts the handler. Any missing key means no request
     * is recorded.
     */
    private void handleGroupVideoActorApply(JSONObject jsonObject) {
        try {
            String groupId = jsonObject.getString("group_id");
            String roomId = jsonObject.getString("room_id");
            String userId = jsonObject.getString("user_id");
            long applyTime = jsonObject.getLong("timestamp");
            jsonObject.getInt("role");
            groupVideoManager.addGroupVideoRequest(userId, roomId);
            CGSDKClient.GroupVideoListener groupVideoListener = CGSDKClientImpl.getInternalInstance()
                    .getGroupVideoListener();
            if (groupVideoListener != null) {
                groupVideoListener.onReceiveGroupVideoJoinApply(groupId, roomId, userId, applyTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The room information in the payload replaces the current call's information when no group
     * call is set or when the room ids match. Only a matching room turns on sending and starts the
     * camera. For example, if the current room is A and the payload names room B, neither step
     * runs. The SDK listener is still told, and may receive a null result.
     */
    private void handleGroupVideoActorConfirm(JSONObject jsonObject) {
        try {
            Utils.debug("GroupVideoDebug handleGroupVideoActorConfirm start");
            GroupVideoResult videoResult = jsonHandler.fromJson(jsonObject.getString("call_info"),
                    GroupVideoResult.class);
            ICallService callService = CallService.getInstance();
            if (callService.getGroupVideoInfo() == null || (
                    videoResult != null && TextUtils.equals(videoResult.getRoomId(), callService.getGroupVideoInfo().getRoomId())
            )) {
                callService.setGroupVideoInfo(videoResult);
                IGroupVideoContactsHandler groupVideoContactHandler = GroupVideoContactsHandler.getInstance_();
                groupVideoContactHandler.refreshParticipants(videoResult);
                groupVideoContactHandler.refreshWatchers(videoResult);
            }
            if (videoResult != null && callService.getGroupVideoInfo() != null
                    && TextUtils.equals(videoResult.getRoomId(), callService.getGroupVideoInfo().getRoomId())) {
                VoipAndroidManager voipAndroidManager = VoipAndroidManager.getInstance_(context_);
                voipAndroidManager.setReceiveOnly(false);
                CameraHandler cameraHandler = CameraHandler.getInstance_(context_);
                cameraHandler.startCamera(null, false, false);
            }
            CGSDKClient.GroupVideoListener groupVideoListener = CGSDKClientImpl.getInternalInstance()
                    .getGroupVideoListener();
            if (groupVideoListener != null) {
                groupVideoListener.onGroupVideoJoinApplyApproved(videoResult);
            }
        } catch (JSONException e) {
            Utils.debug("GroupVideoDebug handleGroupVideoActorConfirm " + jsonObject.toString());
        }
    }


    /**
     * Uses the jsonUtils getters, so missing fields do not throw here. The role value then decides
     * the outcome in updateContactRole.
     */
    private void handleGroupCallRoleChange(JSONObject jsonObject) {
        try {
            String groupId = jsonUtils.getString(jsonObject, "group_id");
            String userId = jsonUtils.getString(jsonObject, "user_id");
            int role = jsonUtils.getInt(jsonObject, "role");

            Utils.debugFormat("GroupVideoRoleChange role %d, groupId %s, userId %s", role, groupId, userId);

            updateContactRole(groupId, userId, role);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a remembered removed member when the database row is gone, so an exit or role
     * change that arrives after a removal still updates the call lists. Role values other than 0,
     * 1 and 2 change nothing.
     */
    private void updateContactRole(String groupId, String contactId, int role) {
        DuduGroupContact contact = dbHandler.getGroupContact(groupId, contactId);

        // 已从群聊删除
        if (contact == null) {
            contact = mapDeletedGroupContacts.get(getGroupContactKey(groupId, contactId));
        }
        if (contact == null) {
            Utils.debug("GroupVideoTest error!!!, cannot find the contact");
        } else {
            // 1: actor, 2: watcher, 0: left
            if (role == 1) {
                // An actor is also added as a watcher, so the watcher list includes every
                // participant.
                groupVideoContactsHandler.addOneActor(contact);
                groupVideoContactsHandler.addOneWatcher(contact);
            }
            if (role == 2) {
                groupVideoContactsHandler.addOneWatcher(contact);
                groupVideoContactsHandler.removeOneActor(contact);
            }
            if (role == 0) {
                groupVideoContactsHandler.removeOneActor(contact);
                groupVideoContactsHandler.removeOneWatcher(contact);
            }
        }
    }

    /**
     * The whole info object is parsed as the scene. Apply (1) stores it per group, or, without a
     * group id, sets it as the current one-to-one call scene and adds the "-1" activity result.
     * End (2) clears the slide images when the ending scene is the one shown and drops a group's
     * scene. The status event is sent only while the call video is not floating.
     */
    private void handleCallSceneChange(JSONObject jsonObject, int command) {
        VideoSceneInfo videoSceneInfo = jsonHandler.fromJson(jsonObject.toString(),
                VideoSceneInfo.class);
        if (videoSceneInfo == null) {
            Utils.debug("CallSceneDebug handleCallSceneChange return with videoSceneInfo is null");
        } else {
            String groupId = videoSceneInfo.getGroupId();
            if (command == 1) {
                if (!TextUtils.isEmpty(groupId)) {
                    groupVideoManager.addOneGroupCallSceneInformation(groupId, videoSceneInfo);
                } else {
                    CallState.getInstance().setVideoSceneInfo(videoSceneInfo);
                    CallState.getInstance().addActivityResult("-1");
                }
            } else if (command == 2) {
                // 如果当前的互动 图片若在场景中，则清楚 场景中的图片

                if (videoSceneInfo.getSceneId().equals(slideSceneHandler.getSceneId())) {
                    slideSceneHandler.clearAllImages();
                }
                if (!TextUtils.isEmpty(groupId)) {
                    groupVideoManager.removeOneGroupCallSceneInformation(videoSceneInfo.getGroupId());
                }
            }
            if (!CallService.getInstance().isVideoFloat()) {
                eventSender.sendCallSceneInfoStatus(command, videoSceneInfo);
            }
        }
    }

    /**
     * Handles a user asking to join a group. The notice and the stored apply record are skipped
     * when this applicant already has a REQUEST_READ record.
     */
    private void handleGroupApply(JSONObject jsonObject){
        try{
            String groupId = jsonObject.getString("group_id");
            DuduGroup group = groupCacheManager.getDuduGroup(groupId);

            String applyMessage = jsonObject.getString("content");
            JSONObject appicantJson = jsonObject.getJSONObject("applicant");
            ContactResult contactResult = new ContactResult();
            contactResult.setUid(appicantJson.getString("id"));
            contactResult.setNickname(appicantJson.getString("nickname"));
            // "sex" is used as an index into Gender.values(). A value outside that range throws
            // ArrayIndexOutOfBoundsException, which this JSONException catch does not take, so it
            // reaches the catch in handleSystemNotifyMessage.
            contactResult.setSex(Gender.values()[appicantJson.getInt("sex")]);
            contactResult.setAvatarUrl(appicantJson.getString("avatar_url"));
            contactResult.setMobileVerifyed(appicantJson.getInt("mobile_verify"));

            DuduContact applyContact = contactResult.toDuduContact();
            // The applicant is passed as both member and inviter, because a direct application has
            // no separate inviter.
            GroupContactRecord contactRecord= dbHandler.getGroupContactRecord(groupId,applyContact.getDuduUid(),applyContact.getDuduUid());
            if(contactRecord == null || contactRecord.getContactType() != GroupContactType.REQUEST_READ){
                String content = String.format(context_.getString(R.string.solrofen_group_invite_request_without_inviter),
                        applyContact.getShowName());
                dbHandler.addApplyContactRecord(group,applyContact,applyMessage);
                notifyUtils.sendNewGroupRequestNotification(context_, group.getGroupName(), content,
                        groupId, true);
                // Asks for the pending-request count again and broadcasts the change, so request
                // badges update.
                contactsAction.getNewRequestNumber();
                Intent i = new Intent("me.torrenor.open_new_contact_request_change");
                LocalBroadcastManager.getInstance(context_).sendBroadcast(i);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Handles an invitation that lists one or more members proposed for a group. Every member is
     * built from required fields, and any missing field aborts the whole message. The inviter is
     * attached to each built contact before they are stored as pending.
     */
    private void handleApplyJoinGroup(JSONObject jsonObject){
        if(jsonObject != null) {
            try {
                String groupId = jsonObject.getString("group_id");
                DuduGroup group = groupCacheManager.getDuduGroup(groupId);
                JSONArray membersJson = jsonObject.getJSONArray("members");
                String inviter = jsonObject.getString("inviter");
                DuduContact[] applyContacts=new DuduContact[membersJson.length()];
                for (int i = 0; i < membersJson.length(); i++) {
                    JSONObject memberJson = (JSONObject)membersJson.get(i);
                    ContactResult contactResult = new ContactResult();
                    contactResult.setUid(memberJson.getString("id"));
                    contactResult.setNickname(memberJson.getString("nickname"));
                    contactResult.setSex(Gender.values()[memberJson.getInt("sex")]);
                    contactResult.setAvatarUrl(memberJson.getString("avatar_url"));
                    contactResult.setMobileVerifyed(memberJson.getInt("mobile_verify"));
                    contactResult.setAccount(memberJson.getString("account"));
                    contactResult.setMobile(memberJson.getString("mobile"));
                    contactResult.setCountryCode(memberJson.getString("countrycode"));
                    DuduContact applyContact = contactResult.toDuduContact();
                    applyContact.setInviter(inviter);
                    applyContacts[i] = applyContact;
                }
                // The duplicate check looks only at the first listed member's record with this
                // inviter; later members are not checked.
                GroupContactRecord contactRecord = dbHandler.getGroupContactRecord(groupId, applyContacts[0].getDuduUid(), inviter);
                if(contactRecord == null || contactRecord.getContactType() != GroupContactType.REQUEST_READ){
                    // The group name is the default in both places. It stays the inviter name when
                    // the inviter is not known locally, and becomes an empty name when the group
                    // is not cached.
                    String groupName = group != null ? group.getGroupName() : "";
                    String inviterName = groupName;
                    // inviter comes from getString, which throws on a missing key, so it is never
                    // null here; the group-name default stays only when the inviter is unknown locally.
                    if(inviter != null){
                        DuduContact inviterContact = userHandler.getUserInfo(inviter);
                        if (inviterContact != null) {
                            inviterName = inviterContact.getShowName();
                        }
                    }
                    // The notice names the inviter and all proposed members. The current uid goes
                    // to SystemUtil.getContactsName together with the list.
                    String content = String.format(context_.getString(R.string.solrofen_group_invite_request),inviterName, SystemUtil.getContactsName(context_,configHandler.getUid(), applyContacts));
                    dbHandler.addApplyContactIntoGroup(group,applyContacts);
                    notifyUtils.sendNewGroupRequestNotification(context_, groupName, content,
                            groupId, true);
                    contactsAction.getNewRequestNumber();
                    Intent i = new Intent("me.torrenor.open_new_contact_request_change");
                    LocalBroadcastManager.getInstance(context_).sendBroadcast(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a chat message of an unrecognised type as an "unknown" message in the sender's
     * one-to-one conversation. The server description replaces the default text only when it is
     * non-empty and its "desc_lang" equals the current app language. For example, an "en"
     * description shows only while the app language is "en". Afterwards the SDK is told, and a
     * delivery reply goes back with the new message uuid.
     */
    private void handleUnsupport(JSONObject jsObj, long timestamp, long uuid) throws Exception {
        JSONObject obj = jsObj.getJSONObject("info");
        String from = jsonUtils.getString(obj, "from");

        String desc = jsonUtils.getString(obj, "desc");
        String lang = jsonUtils.getString(obj, "desc_lang");

        String unsupport = UNSUPPORT_DEFAULT;
        if (!TextUtils.isEmpty(desc)
                && languageUtils.getCurrentLanguage().equals(lang)) {
            unsupport = String.format(UNSUPPORT_STR,
                    desc);
        }

        me.torrenor.mobilecg.database.entity.DuduContact sender = userHandler.getUserInfo(from);
        // An unknown sender gets a placeholder contact built from the uid alone, so the message
        // still has a nickname and avatar source.
        if (sender == null) {
            ContactResult unknownSender = new ContactResult();
            unknownSender.setUid(from);
            sender = unknownSender.toDuduContact();
        }

        // Uses the server notification uuid as the message id and a freshly generated message
        // uuid. Status 3 is the same value given to every locally built incoming message in this
        // class.
        DuduMessage data = new DuduMessage()
                .setMsgUUID(Utils.getUUID()).setSendTime(timestamp)
                .setMsgType("unknown").setSender(from)
                .setConversationId(from).setMsgRaw(unsupport)
                .setMsgId(uuid).setConversationType(ConversationType.USER)
                .setMsgStatus(3)
                .setNickname(sender.getShowName()).setAvatarUrl(sender.getAvatarUrl());

        Utils.debugFormat("NotSupport %s %s", desc, lang);

        data.getExtra().setDesc(desc);
        data.getExtra().setDescLang(lang);

        // Passes true, so the unread count goes up unless that conversation is open.
        refreshChatListAndConversation(sender.getDuduUid(), data, sender.getSetting(), true);
        CGSDKClientImpl.getInternalInstance().notifyMessageReceived(data);

        // send back a delivery messsage
        messageSendActions.sendUnsupportMessage(data.getMsgUUID(),
                data.getSender());
    }

    /**
     * Starts a call to the "to" contact only when the notification timestamp is no more than
     * 600000 after "create_time" and no call is in progress. For example, a create_time of
     * 1,000,000 and a timestamp of 1,500,000 differ by 500,000, so the call starts. The
     * notification timestamp is used rather than the device clock.
     */
    private void handleInstanceCall(JSONObject jsObj, long timestamp) throws JSONException {

        JSONObject obj = jsObj.getJSONObject("info");

        String contactId = jsonUtils.getString(obj, "to");

        long startTime = jsonUtils.getLong(obj, "create_time");
        long now = timestamp;
        if (now - startTime <= 600000L
                && CallState.getInstance().isIdle()) {
            callUtils.requestCallFromOtherActivity(contactId);
        }
    }


    /**
     * 好友请求被接受，保存联系人并发送广播刷新好友列表
     *
     * @param jsObj 入参
     * @throws Exception
     */
    private void addContactSuccess(JSONObject jsObj) throws Exception {
        // A known contact that is not already NORMAL or REQUEST_APPROVE becomes REQUEST_APPROVE
        // and gets an "added" reminder. An unknown user is stored as NORMAL. Its reminder flag is
        // true when the local record looked up by the configured phone code is a local one. The
        // success broadcast, the contact refresh and the request-count update then run for every
        // non-null user, including a contact that was already NORMAL.
        boolean shouldRefresh = true;
        JSONObject jsInfo = jsObj.getJSONObject("info");
        me.torrenor.mobilecg.database.entity.DuduContact data = readContactFromJSON(jsInfo, "user");

        if (data != null) {
            me.torrenor.mobilecg.database.entity.DuduContact contact = userHandler.getUserInfo(data.getDuduUid());

            if(contact != null){
                if(contact.getPersonType() != ContactType.NORMAL && contact.getPersonType() != ContactType.REQUEST_APPROVE) {
                    contact.setPersonType(ContactType.REQUEST_APPROVE); // 被接受请求的好友它自身的状态
                    contact.setMobilePlain(contact.getMobilePlain());
                    dbHandler.addDuduContact(contact);
                    localMessageUtils.sendAddContactReminderMessage(contact, false);
                    shouldRefresh = true;
                }
            } else {
                /*
                 * 查找本地联系人中虚拟的写入信息
                 */
                me.torrenor.mobilecg.database.entity.DuduContact localContact = dbHandler
                        .getDuduContact(configHandler.getPhoneCode(), "");

                data.setPersonType(ContactType.NORMAL);
                dbHandler.addDuduContact(data);

                if (localContact != null && localContact.isLocal()) {
                    localMessageUtils.sendAddContactReminderMessage(data, true);
                } else {
                    localMessageUtils.sendAddContactReminderMessage(data, false);
                }

                shouldRefresh = true;
            }

            if (shouldRefresh) {
                Intent i = new Intent("me.torrenor.open_add_friend_success");
                i.putExtra("from", data.getDuduUid());
                LocalBroadcastManager.getInstance(context_).sendBroadcast(i);
                // Sends the single-contact refresh event after the broadcast, so the friend list
                // and the detail view both update.
                refreshOneContact(data.getDuduUid());

                contactsAction.getNewRequestNumber();
            }
        }
    }



    /**
     * Stores the requester as NEW_REQUEST with the request text in extra, and notifies only when
     * something is new. That means an unknown user, a contact not in REQUEST_READ, or a read
     * request whose new non-empty message differs. For example, a REQUEST_READ contact with extra
     * "hi" notifies again for "hello" but not for an empty message. Without a notification,
     * nothing is stored.
     */
    private void newFriendRequest(JSONObject jsObj) throws Exception {

        JSONObject jsInfo = jsObj.getJSONObject("info");
        me.torrenor.mobilecg.database.entity.DuduContact data = readContactFromJSON(jsInfo, "user");
        Utils.debug("debug:newFriendRequest = " + data);
        if (data != null) {
            String msg = jsonUtils.getString(jsInfo, "msg");
            data.setExtra(msg);
            data.setPersonType(ContactType.NEW_REQUEST);
            me.torrenor.mobilecg.database.entity.DuduContact contact = userHandler.getUserInfo(data
                    .getDuduUid());


            if (contact == null
                    || (contact.getPersonType() != ContactType.REQUEST_READ
                    || (!TextUtils.isEmpty(msg) && !msg.equals(contact.getExtra())))) {

                // 发送notification
                String content = String.format(
                        context_.getString(R.string.solrofen_notify_add_contact),
                        data.getShowName());
                notifyUtils.sendNewFriendNotification(context_, data.getShowName(),
                        content, data.getDuduUid(), true);

                dbHandler.addDuduContact(data);

                contactsAction.getNewRequestNumber();
                Intent i = new Intent("me.torrenor.open_new_contact_request_change");
                i.putExtra("from", data.getDuduUid());
                LocalBroadcastManager.getInstance(context_).sendBroadcast(i);
            }
        }
    }

    /**
     * Picks one of three wordings: the current user as inviter, a locally known inviter by show
     * name, or no inviter. The last one covers both a missing inviter and an inviter unknown
     * locally. The text is stored as a group system message and passed to the SDK.
     */
    private void sendContactJoinGroupMessage(DuduGroup group,
                                             String oldInviter, String invitedGroupContactNames) {
        // 显示的通知内容
        String showNoticeContent = null;


        if (!TextUtils.isEmpty(oldInviter)) {// 有转发邀请人信息

            // The inviter's contact is used only when it is not the current user; an inviter
            // unknown locally gets the notice without an inviter.
            DuduContact oldInviterContact = userHandler.getUserInfo(oldInviter);
            if (configHandler.getUid()
                    .equals(oldInviter)) {
                showNoticeContent = String.format(
                        mApp.getString(
                                R.string.solrofen_group_add_contact_success_by_me),
                        invitedGroupContactNames);

            } else if (oldInviterContact != null) {
                showNoticeContent = String.format(mApp.getString(
                                R.string.solrofen_group_add_contact_success),
                        oldInviterContact.getShowName(), invitedGroupContactNames);
            } else {
                showNoticeContent = String
                        .format(mApp
                                        .getString(R.string.solrofen_group_invite_request_without_inviter_result),
                                invitedGroupContactNames);
            }

        } else {
            showNoticeContent = String
                    .format(mApp
                                    .getString(R.string.solrofen_group_invite_request_without_inviter_result),
                            invitedGroupContactNames);
        }



        // 发系统通知消息
        DuduMessage data = sendGroupSystemMessage(group, showNoticeContent);

        cgsdkClient.notifyMessageReceived(data);
    }

    /**
     * Builds a local group notice about an invite result, naming the given admin. It uses the
     * success wording when needInviterMessage is true and the version-failure wording otherwise.
     * The system notification is raised through notifyUtils instead of the SDK callback used for
     * join notices.
     */
    @Override
    public void mockInviteResultMessage(String inviteSuccessAdminName, DuduGroup group, boolean needInviterMessage) {

        String showNoticeContent = null;

        if (needInviterMessage) {
            showNoticeContent = String.format(
                    mApp.getString(
                            R.string.solrofen_group_invite_success),
                    inviteSuccessAdminName);

        } else {
            showNoticeContent = String.format(
                    mApp.getString(
                            R.string.solrofen_group_invite_fail_with_version),
                    inviteSuccessAdminName);
        }

        // 发系统通知消息
        DuduMessage data = sendGroupSystemMessage(group, showNoticeContent);

        notifyUtils.sendNewGroupMessageNotification(context_, group, data);
    }


    /**
     * Builds a "system_notify" message whose sender and conversation are both the group id. It
     * takes the next local sequence number as its id and the current device time as its send time.
     * It is stored and broadcast with the group's setting, and the unread count goes up unless the
     * group chat is open.
     */
    private DuduMessage sendGroupSystemMessage(DuduGroup group,
                                               String showNoticeContent) {
        long msgId = sequenceGenerator.getSequence();
        DuduMessage data = new DuduMessage()
                .setMsgUUID(Utils.getUUID())
                .setSendTime(System.currentTimeMillis())
                .setMsgType("system_notify")
                .setSender(group.getGroupId())
                .setConversationId(group.getGroupId())
                .setMsgRaw(showNoticeContent).setMsgId(msgId)
                .setConversationType(ConversationType.GROUP)
                .setMsgStatus(3);

        refreshChatListAndConversation(group.getGroupId(), data,
                group.getSetting());

        return data;
    }

    /**
     * Convenience overload that always counts the message as unread when its conversation is not
     * open.
     */
    private void refreshChatListAndConversation(String from,
                                                DuduMessage data, int whoGroupSetting) {
        refreshChatListAndConversation(from, data, whoGroupSetting, true);
    }

    /**
     * Saves first, so listeners reacting to the events below find the message in the database. The
     * unread sum and conversation update apply only when needUnreadPlusOne is true and the user is
     * not viewing that conversation. The new-message event is sent in every case.
     */
    private void refreshChatListAndConversation(String from, DuduMessage data, int whoGroupSetting,
                                                boolean needUnreadPlusOne) {
        /* if the chat panel is not in current view, unread number plused */

        dbHandler.addDuduMessage(data, whoGroupSetting);
        if (!mApp.isChating(from) && needUnreadPlusOne) {
            dbHandler.unReadSumPlus(from, 1, data.getMsgType());
            eventSender.conversationUpdate();
        }

        // display UI
        eventSender.newMessages(new DuduMessage[]{data}, true);
    }


    /**
     * Asks listeners to reload a single contact by uid.
     */
    private void refreshOneContact(String fid) {
        eventSender.sendContactRefreshOneEvent(fid);
    }


    /**
     * Builds a missed-call record for a bubble-count notice without storing or broadcasting it;
     * callers get the message or null. Only "audio" gives an audio_call, and any other call_type
     * gives a video_call. The send timestamp is also the message id. The sender's total bubble
     * count is kept in mApp.otherBubbleMap. An unknown sender or any parse error gives null.
     */
    @Override
    public DuduMessage processBubbleCountNotify(JSONObject jsObj, long timeStamp) {
        String contactId = "";
        String roomId = "";
        int bubbleCount = 0;
        int bubbleSumCount = 0;
        boolean isVideo = true;
        try {
            String info = jsObj.getString("info");
            JSONObject jsObji = new JSONObject(info);
            contactId = jsObji.getString("from");
            roomId = jsObji.getString("room_id");
            bubbleCount = jsObji.getInt("bubble_count");
            bubbleSumCount = jsObji.getInt("bubble_sum_count");
            String callType = jsObji.getString("call_type");
            if (callType == null || !callType.equals("audio")) {
                isVideo = true;
            } else {
                isVideo = false;
            }
            // The call is recorded as missed, with zero talk time, no traffic or tips and the
            // single-call bubble count.
            String msg = saveMsgrawToJson(0, "", "", true, bubbleCount);
            me.torrenor.mobilecg.database.entity.DuduContact sender = userHandler.getUserInfo(contactId);
            if (sender != null) {
                String type = null;
                if (isVideo) {
                    type = "video_call";
                } else {
                    type = "audio_call";
                }
                DuduMessage data = new DuduMessage()
                        .setMsgUUID(Utils.getUUID()).setSendTime(timeStamp)
                        .setMsgType(type).setMsgRaw(msg)
                        .setSender(contactId).setConversationId(contactId)
                        .setMsgId(timeStamp).setConversationType(ConversationType.USER)
                        .setMsgStatus(3)
                        .setNickname(sender.getShowName()).setAvatarUrl(sender.getAvatarUrl())
                        .setRoomId(roomId);
                mApp.otherBubbleMap.put(contactId, bubbleSumCount);
                return data;
            }
        } catch (Exception e) {
            Utils.debug("debug:processBubbleCountNotify Exception !!!!!" + e.toString());

        }
        return null;
    }

    /**
     * Serialises call-record details into the raw JSON body of a call message. beMissed becomes 1
     * or 0 under "missed", and "is_have_bubbled" always starts false. A put failure is only
     * logged, and whatever was added up to then is returned.
     */
    private String saveMsgrawToJson(long talkTime, String trafficDateString,
                                    String tips, boolean beMissed, int bubbleCount) {
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("talkTime", talkTime);
            msgJson.put("trafficData", trafficDateString);
            msgJson.put("tips", tips);
            msgJson.put("missed", beMissed == true ? 1 : 0);
            msgJson.put("bubble_count", bubbleCount);
            msgJson.put("is_have_bubbled", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgJson.toString();
    }

    /**
     * Swaps the peer's keys: its send key becomes this side's receive key and its receive key this
     * side's send key, because one side's outgoing traffic is the other's incoming. The swapped
     * pair is stored on the contact and handed to imService.
     */
    private void processUpdateSessionKeyMsg(JSONObject jsObj) throws Exception {
        JSONObject obj = jsObj.getJSONObject("info");
        String from = jsonUtils.getString(obj, "from");
        String send_key = jsonUtils.getString(obj, "send_key");
        String recv_key = jsonUtils.getString(obj, "recv_key");
        me.torrenor.mobilecg.database.entity.DuduContact data = dbHandler.getDuduContact(from);

        data.setSessionSendKey(recv_key);
        data.setSessionReceiveKey(send_key);
        dbHandler.updateDuduContact(data);
        imService.setSessionKey(from, null, recv_key, send_key);
    }

    /**
     * Answers a key request with the keys stored for that contact and a freshly generated uuid for
     * the reply.
     */
    private void processGetSessionKeyMsg(JSONObject jsObj) throws Exception {
        JSONObject obj = jsObj.getJSONObject("info");
        String from = jsonUtils.getString(obj, "from");

        me.torrenor.mobilecg.database.entity.DuduContact data = dbHandler.getDuduContact(from);
        imService.replyForSessionkey(from, data.getSessionSendKey(),
                data.getSessionReceiveKey(), Utils.getUUID());
    }

    /**
     * The nearby user arrives under "base_user_vo". It is forwarded whole in the "dudu_contact"
     * extra of a local broadcast, and nothing is stored.
     */
    private void processLoactionRadarAddMsg(JSONObject jsObj) throws Exception {
        JSONObject jsInfo = jsObj.getJSONObject("info");
        me.torrenor.mobilecg.database.entity.DuduContact data = readContactFromJSON(jsInfo, "base_user_vo");
        if (data != null) {
            Utils.debug("Radar contact is : " + data.toString());

            Intent intent = new Intent("me.torrenor.open_upate_radar_location");
            intent.putExtra("dudu_contact", data);
            LocalBroadcastManager.getInstance(context_).sendBroadcast(intent);
        }
    }

    /**
     * Marks an already known contact as needing an update and asks for its remote profile; an
     * unknown user is ignored. Always returns false.
     */
    private boolean processUserUpdateMsg(JSONObject jsObj) throws Exception {
        JSONObject jsInfo = jsObj.getJSONObject("info");
        me.torrenor.mobilecg.database.entity.DuduContact data = readContactFromJSON(jsInfo, "user");

        if (data != null) {
            Utils.debug("Contact need update " + data.getDuduUid());
            me.torrenor.mobilecg.database.entity.DuduContact oldData = userHandler.getUserInfo(data.getDuduUid());
            if (oldData != null) {
                oldData.setNeedUpdate(true);
                dbHandler.updateDuduContact(oldData);
                contactsAction.getRemoteUserInfo(data.getDuduUid());
            }

        }
        return false;

    }

    /**
     * Builds a one-to-one message whose type is the payload's "msg_type" lowercased with the US
     * locale, so the result does not depend on the device locale. The "extra" text is appended to
     * the description when present. The system notification is raised before the message is
     * stored, and the unread count goes up unless that conversation is open.
     */
    private void handleSecretaryNotify(JSONObject jsObj, long timestamp, long msgId) throws Exception {
        JSONObject obj = jsObj.getJSONObject("info");
        String from = jsonUtils.getString(obj, "from");


        String msgType = jsonUtils.getString(obj, "msg_type").toLowerCase(
                Locale.US);


        String desc = jsonUtils.getString(obj, "desc");
        if (obj.has("extra")) {
            desc += jsonUtils.getString(obj, "extra");
        }

        me.torrenor.mobilecg.database.entity.DuduContact sender = userHandler.getUserInfo(from);
        if (sender == null) {
            ContactResult unknownSender = new ContactResult();
            unknownSender.setUid(from);
            sender = unknownSender.toDuduContact();
        }

        DuduMessage data = new DuduMessage()
                .setMsgUUID(Utils.getUUID()).setSendTime(timestamp)
                .setMsgType(msgType).setSender(from)
                .setConversationId(from).setMsgRaw(desc)
                .setMsgId(msgId).setConversationType(ConversationType.USER)
                .setMsgStatus(3)
                .setNickname(sender.getShowName()).setAvatarUrl(sender.getAvatarUrl());

        notifyUtils.sendNewMessageNotification(context_, sender, data);

        refreshChatListAndConversation(from, data, sender.getSetting());
    }
}
