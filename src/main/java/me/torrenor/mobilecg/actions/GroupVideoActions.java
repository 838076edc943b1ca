/*
 * Wraps the server calls and in-call command messages for a group video room. Each instance is
 * built through getInstance_, which wires up the network checker, a proxied net handler, the
 * database, config, message actions and a reflective proxy over the supplied view object. Public
 * void methods hand work to BackgroundExecutor, and their underscore twins run on the worker
 * thread and report outcomes only through the view proxy with a result code. Methods that return
 * results call the net handler on the caller's thread. The video status and pause broadcasts look
 * up the current user's group contact and send a JSON command through the message actions.
 */
package me.torrenor.mobilecg.actions;

import android.content.Context;
import android.text.TextUtils;

import me.torrenor.mobilecg.actions.interfaces.IDuduMessageActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupVideoActions;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IDBHandler;
import me.torrenor.mobilecg.net.INetHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobilecg.net.protocol.BaseResult;
import me.torrenor.mobilecg.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.NetworkUtils;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.INetwork;
import me.torrenor.mobilecg.viewinterfaces.IGroupVideoView;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupVideoActions implements IGroupVideoActions {
    IConfig configHandler;

    IDBHandler dbHandler;

    IDuduMessageActions duduMessageActions;

    IGroupVideoView groupVideoView;

    public INetHandler netHandler;

    INetwork network;

    private Context context_;

    private Object view_;

    private GroupVideoActions(Context context, Object view) {
        context_ = context;
        view_ = view;
        init_();
    }

    public static GroupVideoActions getInstance_(Context context, Object view) {
        return new GroupVideoActions(context, view);
    }

    private void init_() {
        network = NetworkUtils.getInstance(context_);
        netHandler = NetHandler.getInstance_(context_);
        // Reassigns the field, so all later netHandler calls go through the proxy returned by
        // NetHandlerRetryInvocationHandler.newInstance rather than the plain NetHandler.
        netHandler = (INetHandler) NetHandlerRetryInvocationHandler.newInstance(netHandler);
        dbHandler = DBHandler.getInstance_(context_);
        // init hands this instance to DuduMessageActions while groupVideoView is still unassigned,
        // so the view proxy only exists once the next line has run.
        init();
        // View callbacks are routed through a proxy built by ReflectInterfaceProxy for the
        // IGroupVideoView interface over view_.
        groupVideoView = (IGroupVideoView) ReflectInterfaceProxy.newInstance(IGroupVideoView.class, view_);
    }

    @Override
    public CreateGroupVideoResult createGroupVideoRoom(String groupId, String groupRegion, String relayServer, boolean needAudit) {
        // When the network check fails, no request is made and null is returned, so callers must
        // handle a null result.
        if (!network.isNetworkAvailable()) {
            return null;
        }
        // The room attributes sent here are always the empty JSON object from getGroupVideoAttrs.
        return netHandler.postForCreateGroupVideoResult(groupRegion, groupId, "", getGroupVideoAttrs(), relayServer, needAudit);
    }

    /**
     * Serialises a fresh, empty JSONObject, so every caller sends "{}" as the attributes.
     */
    private String getGroupVideoAttrs() {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    void init(){
        configHandler = ConfigHandler.getInstance_(context_);
        duduMessageActions = DuduMessageActions.getInstance_(context_, this);
    }

    @Override
    public void getGroupVideoRoomInfo(DuduGroup group, String roomId) {
        // The lookup runs on a NETWORK worker thread, and the result arrives only through
        // groupVideoView.getGroupVideoInfoResp.
        BackgroundExecutor.execute(() -> getGroupVideoRoomInfo_(group, roomId), BackgroundExecutor.ThreadType.NETWORK);
    }

    void getGroupVideoRoomInfo_(DuduGroup group, String roomId) {
        if (!network.isNetworkAvailable()) {
            // When offline, the view gets a null result with code 444 and no request is made.
            groupVideoView.getGroupVideoInfoResp(group, null, 444);
            return;
        }
        CreateGroupVideoResult result = netHandler.postForGetGroupVideoInfoResult(group.getRegion(), group.getGroupId(), roomId);
        // A null response produces no view callback at all, so the view waits without an answer.
        if (result != null) {
            groupVideoView.getGroupVideoInfoResp(group, result.getGroupVideoResult(), result.getResultCode());
        }
    }

    @Override
    public void getGroupVideoRoomInfo(DuduGroup group) {
        BackgroundExecutor.execute(() -> getGroupVideoRoomInfo_(group), BackgroundExecutor.ThreadType.NETWORK);
    }

    void getGroupVideoRoomInfo_(DuduGroup group) {
        // The network check comes before the null-group check, so offline with a null group still
        // calls the view with a null group and code 444.
        if (!network.isNetworkAvailable()) {
            groupVideoView.getGroupVideoInfoResp(group, null, 444);
            return;
        }
        if (group != null) {
            // Passing null as the room id asks for the group's room without naming one.
            CreateGroupVideoResult createGroupVideoResult = netHandler.postForGetGroupVideoInfoResult(group.getRegion(), group.getGroupId(), null);
            if (createGroupVideoResult != null) {
                groupVideoView.getGroupVideoInfoResp(group, createGroupVideoResult.getGroupVideoResult(), createGroupVideoResult.getResultCode());
            } else {
                // Unlike the offline case, a null response is only logged, and the view is not
                // called.
                Utils.debug("GroupVideo getGroupVideoRoomInfo return null");
            }
        }
    }

    @Override
    public GroupVideoResult getGroupVideoInfoFromServer(String groupId) {
        // Runs synchronously with no network check, and takes the region from the config phone
        // code rather than from a group object.
        CreateGroupVideoResult result = netHandler.postForGetGroupVideoInfoResult(
                configHandler.getPhoneCode(), groupId, null);
        if (result != null) {
            return result.getGroupVideoResult();
        }

        return null;
    }

    @Override
    public void changeContactRole(DuduGroup group, int role) {
        BackgroundExecutor.execute(() -> changeContactRole_(group, role), BackgroundExecutor.ThreadType.NETWORK);
    }

    /**
     * Checks run in a fixed order, and each failure path still reports back with the requested
     * role echoed: a null group gives code 4019, offline gives 444, and a null response gives 100.
     */
    void changeContactRole_(DuduGroup group, int role) {
        if (group == null) {
            groupVideoView.changeContactRoleResp(null, 4019, role);
            return;
        }

        if (!network.isNetworkAvailable()) {
            groupVideoView.changeContactRoleResp(null, 444, role);
            return;
        }

        CreateGroupVideoResult result = netHandler.changeContactRoleInGroupVideo(group.getRegion(), group.getGroupId(), role, getGroupVideoAttrs());
        if (result != null) {
            groupVideoView.changeContactRoleResp(result.getGroupVideoResult(), result.getResultCode(), role);
            return;
        }
        groupVideoView.changeContactRoleResp(null, 100, role);
    }

    @Override
    public BaseResult acceptJoinAsActorRequest(String groupId, String uid) {
        // Synchronous, with no network check; the result is whatever the proxied net handler
        // returns.
        return netHandler.acceptJoinAsActorRequest(groupId, uid, getGroupVideoAttrs());
    }


    @Override
    public void sendMyVideoInfoToVideoGroup(String groupId, String roomId, boolean isVideoEnable) {
        // Runs on an IO worker thread; nothing is reported back to the view.
        BackgroundExecutor.execute(() -> sendMyVideoInfoToVideoGroup_(groupId, roomId, isVideoEnable),
                BackgroundExecutor.ThreadType.IO);
    }

    void sendMyVideoInfoToVideoGroup_(String groupId, String roomId, boolean isVideoEnable) {
        // A null or empty group id makes this a silent no-op.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // Send my own video status to the other members
        DuduGroupContact contact = dbHandler.getGroupContact(groupId, configHandler.getUid());
        // Without a stored contact for the current uid there is no inner id for "seq", so nothing
        // is sent.
        if (contact == null) {
            return;
        }


        try {
            JSONObject json = new JSONObject();
            json.put("type", 17);
            // The status comes from getGroupVideoStatusValue: 2 when video is enabled, 0
            // otherwise.
            json.put("status", getGroupVideoStatusValue(isVideoEnable));
            // "roomId" is omitted from the command when it is null rather than sent as null.
            if (roomId != null) {
                json.put("roomId", roomId);
            }
            json.put("groupId", groupId);
            json.put("seq", contact.getInnerId());
            // The command goes out through the message actions, keyed by the current user's uid.
            duduMessageActions.sendCommandStrInCall(configHandler.getUid(), json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the flag as a number: isVideoEnable true gives 0 + 2 = 2, and false leaves 0.
     */
    private int getGroupVideoStatusValue(boolean isVideoEnable) {
        int status = 0;
        if (isVideoEnable) {
            status += 2;
        }
        return status;
    }


    @Override
    public void broadcastVideoPauseToVideoGroup(String groupId, String roomId, boolean isVideoPause) {
        // Runs on an IO worker thread, with the same guards and message shape as the video status
        // command but type 7.
        BackgroundExecutor.execute(() -> broadcastVideoPauseToVideoGroup_(groupId, roomId, isVideoPause),
                BackgroundExecutor.ThreadType.IO);
    }

    void broadcastVideoPauseToVideoGroup_(String groupId, String roomId, boolean isVideoPause) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // Send my own video pause state to the other members
        DuduGroupContact contact = dbHandler.getGroupContact(groupId, configHandler.getUid());
        if (contact == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", 7);
            // Inverted encoding: a paused video sends value 0, and an active video sends 1.
            json.put("value", isVideoPause? 0: 1);
            if (roomId != null) {
                json.put("roomId", roomId);
            }
            json.put("groupId", groupId);
            json.put("seq", contact.getInnerId());
            duduMessageActions.sendCommandStrInCall(configHandler.getUid(), json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendBaseGroupVideoStatusCommand(String groupId, String roomId) {
        DuduGroupContact contact = dbHandler.getGroupContact(groupId, configHandler.getUid());
        if (contact == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            if (roomId != null) {
                json.put("roomId", roomId);
            }
            json.put("groupId", groupId);
            json.put("seq", contact.getInnerId());
            duduMessageActions.sendCommandStrInCall(configHandler.getUid(), json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
