/*
 * Handles the phase of a group video call after the room exists, while the call is being placed.
 * onEnter queues triggerGroupCall on CallEventQueue. triggerGroupCall records GroupCalling status
 * and the group id as peer in CallState, reports CONNECTING and calls callService.groupCall with
 * the group id, the inner contact id and the group video info. When media sending starts, control
 * goes to the group living handler and group video starts through voipAndroidManager. A reject or
 * a local finish reports an event and returns to idle, and a video offer that arrives meanwhile is
 * answered with busyCall.
 */
package me.torrenor.mobilecg.call.group;

import android.content.Context;

import com.solrofen.im.CallType;
import com.solrofen.im.NetworkType;

import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.StateIdleHandler;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.util.CallEventQueue;
import me.torrenor.mobilecg.util.Utils;

public class StateGroupCallingHandler extends AbstractStateHandler {

  public StateGroupCallingHandler(Context context_){
    super(context_);
  }
  
  public static StateGroupCallingHandler getInstance_(Context context_) {
    return new StateGroupCallingHandler(context_);
  }
  @Override
  public void onEnter(AbstractStateHandler prev) {
    super.onEnter(prev);
    CallEventQueue.getInstance().addTask(()->triggerGroupCall(), "", true);
  }

  @Override
  public void videoIncoming(int peerP2PType, String roomId, byte[] peerSdp) {
    super.videoIncoming(peerP2PType, roomId, peerSdp);
    callService.busyCall();
  }

  @Override
  public void groupHangup(int operaterProtoType, String operaterId, byte[] reason) {
    super.groupHangup(operaterProtoType, operaterId, reason);
    // A group hang-up reports HUNG_UP_FROM_CONNECTING and stops the camera, but unlike groupReject
    // it leaves the state unchanged here.
    sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.HUNG_UP_FROM_CONNECTING);
    cameraHandler.stopCamera(null);
  }

  @Override
  public void groupReject(int p2pType, String tagetId, byte[] publicKey) {
    super.groupReject(p2pType, tagetId, publicKey);
    sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.HUNG_UP_FROM_CONNECTING);
    callService.setState(callService.getIdleStateHandler());
  }

  @Override
  public void sendMediaDataStart(int p2pMode, String groupId, CallType callMode, NetworkType netType, int decodeSpeed, int gopSize,
                                 String keyName, String peerSdp, String localSdp, int renderModule) {
      Utils.debug("CallService sendMediaDataStart "+this);
      // The state moves to the group living handler before startGroupVideoCall runs. The SDPs and
      // render module come from this callback, while the group id, the inner id and the join flag
      // (passed twice) are read from callService.
      callService.setState(callService.getGroupLivingHandler());
      voipAndroidManager.startGroupVideoCall(false, callService.isJoinGroupVideo(), callService.isJoinGroupVideo(),
          renderModule, callService.getCallingGroupId(), callService.getContactInnerId(), peerSdp, localSdp);
      sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.LOCAL_MEDIA_SEND_STARTED);
  }

  @Override
  public void finishGroupCall() {
    Utils.debug("CallService finishGroupCall "+this);
    sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.HANG_UP);
    // Unlike the failure path in triggerGroupCall, HANG_UP is reported and the state is set to
    // idle before cancelCall runs.
    callService.setState(callService.getIdleStateHandler());
    callService.cancelCall();
  }

  void triggerGroupCall() {
      String tagetId=callService.getCallingGroupId();
      int seq = callService.getContactInnerId();
      Utils.debugFormat("CallService onUserGroupCall to %s %s", tagetId, callService.getGroupVideoInfo().toString());
      // Status and peer are recorded before any event or request, and the call is marked as
      // outgoing and in front.
      CallState.newInstance(CallState.Status.GroupCalling);
      CallState.getInstance().setPeerId(tagetId);
      callService.setIncoming(false);
      callService.setFront(true);

      sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.CONNECTING);
      voipAndroidManager.stopPlayingVideoMessage();

      // If groupCall returns false, cancelCall runs first, then CONNECT_FAIL is reported and the
      // handler returns to idle. On true, the handler waits for later callbacks such as
      // sendMediaDataStart or groupReject.
      boolean ret = callService.groupCall(tagetId, seq, callService.getGroupVideoInfo());
      if (!ret) {
        callService.cancelCall();
        sendGroupVideoEvent(CGSDKClient.GroupVideoEvent.CONNECT_FAIL);
        callService.setState(callService.getIdleStateHandler());
      }
  }

  @Override
  public void onLeave(AbstractStateHandler next) {
    // Only a move to the idle handler stops the camera here; any other next state, such as the
    // living handler, leaves the camera untouched.
    if(next instanceof StateIdleHandler){
      cameraHandler.stopCamera(null);
    }
  }
}
