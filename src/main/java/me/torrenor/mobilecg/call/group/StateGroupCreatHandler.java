/*
 * Starts a group video call, either by creating a new room or by asking for a role in an existing
 * one. Each entry clears the finish flag and stores a new random temp room id in CallState. When
 * starting a group video, it sends CREATING and requests a relay server for that id; otherwise it
 * looks up the cached group and asks for the actor or watcher role. gotRelayServer goes on to
 * createGroupVideoRoom only for a reply whose id matches the stored temp id. A successful create
 * stores the group video info, refreshes the participant and watcher lists, starts the camera and
 * moves to the group calling handler; any failure reports CREATE_FAIL and returns to idle.
 */
package me.torrenor.mobilecg.call.group;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import me.torrenor.mobilecg.actions.GroupVideoActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupVideoActions;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.StateIdleHandler;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.handler.GroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobilecg.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.util.GroupCacheManager;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IGroupCacheManager;

public class StateGroupCreatHandler  extends AbstractStateHandler{
    IGroupCacheManager groupCacheManager;
    IGroupVideoActions groupVideoActions;
    /**
     * Set by finishGroupCall and cleared on each onEnter. createGroupVideoRoom checks it so that a
     * relay reply arriving after hang-up creates no room. It is read and written only through the
     * synchronized accessors below.
     */
    private boolean isGroupCallFinish = false;
    public static StateGroupCreatHandler getInstance_(Context context_){return new StateGroupCreatHandler(context_);}
    public StateGroupCreatHandler(Context context_){
        super(context_);
        init_();
    }
    private void init_() {
        groupCacheManager = GroupCacheManager.getInstance_(context_);
        groupVideoActions = GroupVideoActions.getInstance_(context_,this);
    }
    @Override
    public void videoIncoming(int peerP2PType, String roomId, byte[] peerSdp) {
        super.videoIncoming(peerP2PType, roomId, peerSdp);
        callService.busyCall();
    }

    @Override
    public void onEnter(AbstractStateHandler prev) {
        super.onEnter(prev);
        setGroupCallFinish(false);
        // A new UUID on each entry lets gotRelayServer reject a reply meant for an earlier
        // attempt: after a hang-up and restart, the old reply's id no longer matches the temp room
        // id in CallState.
        String tempRoomId=UUID.randomUUID().toString();
        Utils.debugFormat("StateGroupCreatHandler onEnter() called with: " + "tempRoomId = [" + tempRoomId + "]");
        CallState.getInstance().setTempRoomId(tempRoomId);
        if (callService.isStartVideoGroup()) {
            sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.CREATING);
            // Room creation goes on in gotRelayServer once a relay server reply for this temp id
            // arrives.
            callService.getRelayServer(tempRoomId, 5000);
        } else {   // existing group video: request the actor or watcher role
            DuduGroup group = groupCacheManager.getDuduGroup(callService.getCallingGroupId());
            if (group == null) {
                Utils.debug("CallService cannot find the group and quit the video directly");
                // With no cached group there is nothing to request a role on, so the handler goes
                // idle without sending any group video event.
                callService.setState(callService.getIdleStateHandler());
                return;
            }
            // role 1 = actor, 2 = watcher
            if (callService.isJoinGroupVideo()) {
                groupVideoActions.changeContactRole(group, 1);
            } else {
                groupVideoActions.changeContactRole(group, 2);
            }
        }
    }

    @Override
    public void finishGroupCall() {
        Utils.debug("CallService finishGroupCall "+this);
        setGroupCallFinish(true);
        sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.HANG_UP);
        callService.setState(callService.getIdleStateHandler());
    }

    void createGroupVideoRoom(String relayServer){
        if(isGroupCallFinish()){
            Utils.debug("CallService call cancel and return");
            return;
        }
        // The create request uses the group id, region and audit flag from callService plus the
        // relay server from gotRelayServer, which is an empty string when the reply carried none.
        CreateGroupVideoResult result = groupVideoActions.createGroupVideoRoom(
                        callService.getCallingGroupId(),
                        callService.getCallGroupRegion(),relayServer,
                        callService.isNeedAuditOnCreate());
        Utils.debug("CallService createGroupVideoResp ");
        boolean isCreateSuccess=false;
        // Only a non-null result with code 2000 counts as success; a null result takes the failure
        // branch and is logged as "null".
        if(result!=null && result.getResultCode()== 2000){
            isCreateSuccess=true;
        }
        if(isCreateSuccess){
            callService.setGroupVideoInfo(result.getGroupVideoResult());
            sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.CREATE_SUCCESS);
            IGroupVideoContactsHandler groupVideoContactsHandler=GroupVideoContactsHandler.getInstance_();
            groupVideoContactsHandler.refreshParticipants(result.getGroupVideoResult());
            groupVideoContactsHandler.refreshWatchers(result.getGroupVideoResult());
            // The camera starts before control moves to the group calling handler; onLeave stops
            // it if this handler is left toward idle instead.
            cameraHandler.startCamera(null,false,false);
            callService.setState(callService.getGroupCallingHandler());
        } else{
            Utils.debug("CallService createGroupVideo fail: "+result);
            sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.CREATE_FAIL);
            callService.setState(callService.getIdleStateHandler());
        }
    }

    @Override
    public void gotRelayServer(int status, String tempId, String relayServer) {
        super.gotRelayServer(status, tempId, relayServer);
        Utils.debugFormat("CallService gotRelayServer() called with: " + "status = [" + status + "], roomId = [" + tempId + "], relayServer = [" + relayServer + "]");
        // TextUtils.equals treats two nulls as equal and a null against a string as different. Any
        // mismatch, for example a reply for the previous attempt's UUID, reports CREATE_FAIL and
        // goes idle instead of creating a room.
        if(TextUtils.equals(tempId, CallState.getInstance().getTempRoomId())) {
            createGroupVideoRoom(relayServer==null?"":relayServer);
        }else{
            Utils.debug("CallService gotRelayServer room id not equals");
            sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.CREATE_FAIL);
            callService.setState(callService.getIdleStateHandler());
        }
    }

    /**
     * Synchronized so that the value written by finishGroupCall is visible to createGroupVideoRoom
     * when the two run on different threads.
     */
    private synchronized  void setGroupCallFinish(boolean yes){
    	   this.isGroupCallFinish = yes;
    }
    
    private synchronized boolean isGroupCallFinish(){
    	return this.isGroupCallFinish;
    }

    @Override
    public void onLeave(AbstractStateHandler next) {
        // The camera stops only when leaving toward idle, as after CREATE_FAIL or a hang-up; on a
        // successful create it keeps running into the calling state.
        if(next instanceof StateIdleHandler){
            cameraHandler.stopCamera(null);
        }
    }
}
