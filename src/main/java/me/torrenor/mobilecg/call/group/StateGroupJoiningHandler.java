/*
 * Changes the user's role in an existing group video to actor or watcher and applies the server's
 * reply. onEnter clears the finish flag, sends JOINING or WATCHING and calls changeContactRole
 * with role 1 or 2. The three-argument changeContactRoleResp callback queues
 * changeContactRoleResp_ on CallEventQueue. On code 2000, changeContactRoleResp_ stores the group
 * video info, moves the user's own contact between the actor and watcher lists, starts or stops
 * the camera, sets receive-only for watchers, sends the success event with its code and moves to
 * group calling. Otherwise it sends JOIN_FAIL or WATCH_FAIL, drops cached group video info for
 * codes 4311 and 4515, and goes idle.
 */
package me.torrenor.mobilecg.call.group;

import android.content.Context;

import me.torrenor.mobilecg.actions.GroupVideoActions;
import me.torrenor.mobilecg.actions.interfaces.IGroupVideoActions;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.StateIdleHandler;
import me.torrenor.mobilecg.database.entity.DuduGroup;
import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.handler.GroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.GroupVideoManager;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoContactsHandler;
import me.torrenor.mobilecg.handler.interfaces.IGroupVideoManager;
import me.torrenor.mobilecg.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.util.CallEventQueue;
import me.torrenor.mobilecg.util.GroupCacheManager;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IGroupCacheManager;
import me.torrenor.mobilecg.viewinterfaces.IGroupVideoView;

/**
 * change the user's role in a group video (actor or watcher)
 */
public class StateGroupJoiningHandler extends AbstractStateHandler implements  IGroupVideoView{

    /**
     * Set by finishGroupCall and cleared on entry. The next queued role reply sees it, drops
     * itself and clears it again.
     */
    private boolean isGroupCallFinish = false;

    public static StateGroupJoiningHandler getInstance_(Context context_) {
        return new StateGroupJoiningHandler(context_);
    }
    IGroupVideoActions groupVideoActions;
    IGroupCacheManager groupCacheManager;
    public StateGroupJoiningHandler(Context context_) {
        super(context_);
        init_();
    }

    private void init_() {
        groupVideoActions = GroupVideoActions.getInstance_(context_,this);
        groupCacheManager=GroupCacheManager.getInstance_(context_);
    }
    @Override
    public void videoIncoming(int peerP2PType, String roomId, byte[] peerSdp) {
        super.videoIncoming(peerP2PType, roomId, peerSdp);
        callService.busyCall();
    }
    @Override
    public void onEnter(AbstractStateHandler prev) {
        super.onEnter(prev);
        isGroupCallFinish = false;
        DuduGroup group = groupCacheManager.getDuduGroup(callService.getCallingGroupId());
        // role 1 = actor, 2 = watcher
        if(callService.isJoinGroupVideo()){
            sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.JOINING);
            groupVideoActions.changeContactRole(group,1);
        }else {
            sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.WATCHING);
            groupVideoActions.changeContactRole(group, 2);
        }
    }

    @Override
    public void finishGroupCall() {
        Utils.debug("CallService finishGroupCall "+this);
        isGroupCallFinish = true;
        sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.HANG_UP);
        callService.setState(callService.getIdleStateHandler());
    }

    @Override
    public void onLeave(AbstractStateHandler next) {
        if(next instanceof StateIdleHandler){
            cameraHandler.stopCamera(null);
        }
    }

    @Override
    public void createGroupVideoResp(int status, CreateGroupVideoResult result) {
        //dont care
    }
    @Override
    public void getGroupVideoInfoResp(DuduGroup targetGroup, GroupVideoResult result, int status) {
        //dont care
    }

    /**
     * This four-argument overload is left empty; role replies are handled by the three-argument
     * overload below.
     */
    @Override
    public void changeContactRoleResp(GroupVideoResult result, int status, int currentRole, int targetRole) {
        //dont care
    }

    @Override
    public void changeContactRoleResp(final GroupVideoResult result, final int resultCode, final int contactRole) {
        // The reply is handled through CallEventQueue, the same queue the calling handler uses for
        // triggerGroupCall, not directly inside this callback.
        CallEventQueue.getInstance().addTask(() -> changeContactRoleResp_(result,resultCode,contactRole),"",true);
    }

    void changeContactRoleResp_(GroupVideoResult result, int resultCode, int contactRole) {
        Utils.debug("CallService changeContactRoleResp isGroupFinish " + isGroupCallFinish);
        // A single reply after hang-up is swallowed: finishGroupCall sets the flag, and this reply
        // returns early and resets it, so any later reply is processed normally.
        if (isGroupCallFinish) {
        	   isGroupCallFinish = false;
            return;
        }
        if (resultCode == 2000) {
            callService.setGroupVideoInfo(result);
            CGSDKClient.GroupVideoEvent event_;
            IGroupVideoContactsHandler groupVideoContactsHandler = GroupVideoContactsHandler.getInstance_();
            // The user's own contact row, looked up by group id and own uid, is moved between the
            // local actor and watcher lists before both lists are refreshed from the server
            // result.
            DuduGroupContact myGroupContactInfo = dbHandler.getGroupContact(callService.getCallingGroupId(),configHandler.getUid());
            // Role 1 joins as actor and starts the camera; any other value takes the watcher path.
            // For example, contactRole 2 gives WATCH_SUCCESS, stops the camera and sets
            // receive-only to true, while a value such as 3 would also give WATCH_SUCCESS but with
            // receive-only false.
            if (contactRole == 1) {
                event_ = CGSDKClient.GroupVideoEvent.JOIN_SUCCESS;
                groupVideoContactsHandler.removeOneWatcher(myGroupContactInfo);
                groupVideoContactsHandler.addOneActor(myGroupContactInfo);
                cameraHandler.startCamera(null,false,false);
            } else {
                event_ = CGSDKClient.GroupVideoEvent.WATCH_SUCCESS;
                groupVideoContactsHandler.removeOneActor(myGroupContactInfo);
                groupVideoContactsHandler.addOneWatcher(myGroupContactInfo);
                cameraHandler.stopCamera(null);
            }
            groupVideoContactsHandler.refreshParticipants(result);
            groupVideoContactsHandler.refreshWatchers(result);
            voipAndroidManager.setReceiveOnly(contactRole==2);

            // The result code is attached to the event before it is sent, and only after that does
            // the state move to group calling.
            event_.setCode(resultCode);
            sendGroupVideoEvent(event_);
            callService.setState(callService.getGroupCallingHandler());
        } else {
            CGSDKClient.GroupVideoEvent event_;
            Utils.debugFormat("CallService changeContactRoleResp fail:%s ", result == null ? "null" : result.toString());
            // The failure event follows the requested role in the same way as on success: 1 gives
            // JOIN_FAIL, and anything else gives WATCH_FAIL.
            if (contactRole == 1) {
                event_ = CGSDKClient.GroupVideoEvent.JOIN_FAIL;
            } else {
                event_ = CGSDKClient.GroupVideoEvent.WATCH_FAIL;
            }
            // Only for codes 4311 and 4515 is the cached group video information for this group
            // also removed before the failure event.
            if(resultCode == 4311 || resultCode == 4515) {
            	    IGroupVideoManager groupVideoManager = GroupVideoManager.getInstance_();
            	    groupVideoManager.removeOneGroupVideoInformation(callService.getCallingGroupId());
            }
            event_.setCode(resultCode);
            sendGroupVideoEvent(event_);
            // Every failure code ends in the idle handler, the one target for which onLeave stops
            // the camera.
            callService.setState(callService.getIdleStateHandler());
        }
    }

    @Override
    public String toString() {
        return "StateGroupJoining-";
    }
}
