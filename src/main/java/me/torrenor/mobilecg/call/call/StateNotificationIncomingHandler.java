/*
 * Handles an incoming call shown as an interactive notification. On entry it posts the
 * notification and sends INCOMING; on leaving it cancels notification 10117. Two flags record an
 * accept tapped during a system call and a peer hangup, and onSystemCallEnd uses them to start the
 * camera or go idle and open the chat. onLiveReady moves to the incoming-wait-connect handler and
 * signals a live start.
 */
package me.torrenor.mobilecg.call.call;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.UILogicHandler;
import me.torrenor.mobilecg.util.Utils;

public class StateNotificationIncomingHandler extends AbstractStateHandler {

    /**
     * True only when accept was tapped during a system call, which puts acceptance off until
     * onSystemCallEnd.
     */
    private boolean isUserClickedAccept = false;

    /**
     * Set on hangup and never cleared in this class.
     */
    private boolean isPeerHangup = false;

    public StateNotificationIncomingHandler(Context context) {
        super(context);
    }

    public static StateNotificationIncomingHandler getInstance_(Context context) {
        return new StateNotificationIncomingHandler(context);
    }

    @Override
    public void onEnter(AbstractStateHandler prev) {
        super.onEnter(prev);
        sendInteractiveNotification();
        sendCallEvent(CGSDKClient.CallEvent.INCOMING);
    }

    @Override
    public void videoIncoming(int callId, String peerId, byte[] packet) {
        super.videoIncoming(callId, peerId, packet);
        callService.busyCall();
    }

    @Override
    public void onLeave(AbstractStateHandler next) {
        super.onLeave(next);
        // The same id is also cancelled on reject.
        notifyUtils.cancelNotification(10117);
    }

    @Override
    public void hangup(int state, String reason) {
        sendCallEvent(CGSDKClient.CallEvent.INCOMING_HANGUP);
        super.hangup(state, reason);
        isPeerHangup = true;
        // After an accept pending on a system call, the call is not logged as missed and the state
        // stays, so onSystemCallEnd sees the hangup and opens the chat.
        if (!isUserClickedAccept) {
            addCallMessage(buildNormalMessage().setMissed(true).setIncoming(true)
                    .setUnReadPlusOne(true));
            callService.setState(callService.getIdleStateHandler());
        }

    }

    @Override
    public void onUserReject() {
        super.onUserReject();
        addCallMessage(buildNormalMessage().setMissed(false).setIncoming(true)
                .setUnReadPlusOne(false));
        sendCallEvent(CGSDKClient.CallEvent.INCOMING_REJECT);
        notifyUtils.cancelNotification(10117);
        callService.setState(callService.getIdleStateHandler());
    }

    @Override
    public void onUserAccept(String tag) {
        super.onUserAccept(tag);
        // During a system call only a toast is shown, and the camera start waits.
        if (callService.isSystemCall()) {
            String tips = context_.getResources().getString(R.string.solrofen_traditional_call_on);
            app.toast(tips);
            isUserClickedAccept = true;
        } else {
            isUserClickedAccept = false;
            // Accepting only starts the camera; the state changes later, in onLiveReady.
            acceptCall();
        }
    }

    @Override
    public void onSystemCallEnd() {
        super.onSystemCallEnd();
        // For example, after an accept during a system call, the camera starts if the peer is
        // still there; if the peer hung up, the handler goes idle and opens the chat.
        if (isUserClickedAccept) {
            if (!isPeerHangup) {
                acceptCall();
            } else {
                callService.setState(callService.getIdleStateHandler());
                openChat(callService.getPeerId());
            }
        }

    }

    @Override
    public void onLiveReady() {
        super.onLiveReady();
        callService.setState(callService.getIncomingWaitConnectHandler());
        eventSender.sendLivingStartEvent();
        LocalBroadcastManager.getInstance(context_).sendBroadcast(new Intent("live_notification_accpet"));
    }

    private void sendInteractiveNotification() {
        String tips = context_.getResources().getString(R.string.solrofen_response_calling);
        notifyUtils.sendInteractiveCallingNotification(app.getBaseContext(), callService.getPeerId(), callService.getNickName(), tips);
    }

    private void acceptCall() {
        Utils.debug("CallService userAccept " + this);
        callService.startCamera(getParamsMap());
    }

    synchronized void openChat(String uid) {
        UILogicHandler uiLogicHandler = CGSDKClientImpl.getInternalInstance().getUiLogicHandler();
        // With no UI handler registered, no chat page opens.
        if (uiLogicHandler != null) {
            uiLogicHandler.showSingleChatPage(uid);
        }
    }

    @Override
    public String toString() {
        return "-StateNotificationIncomingHandler";
    }
}
