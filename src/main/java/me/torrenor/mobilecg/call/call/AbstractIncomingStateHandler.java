/*
 * Ends an incoming call that goes unanswered. It records a missed-call message, sends the
 * INCOMING_HANGUP call event and cancels the talking notification. If the call reached the app
 * while it was in the background, it also sends the back-to-desktop event.
 */
package me.torrenor.mobilecg.call.call;

import android.content.Context;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.call.AbstractStateHandler;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.util.Utils;

public class AbstractIncomingStateHandler extends AbstractStateHandler {

    public AbstractIncomingStateHandler(Context context) {
        super(context);
    }

    @Override
    public void hangup(int resp, String reason) {
        Utils.debug("CallService hangup " + this);
        // The unread count goes up only when isChating reports that the user is not already
        // chatting with this peer, so an open chat with the caller gets no extra unread mark.
        addCallMessage(buildNormalMessage().setMissed(true).setIncoming(callService.isIncoming()).setUnReadPlusOne(!app.isChating(callService.getPeerId())).setReason(app.getString(R.string.solrofen_call_tip_noresponse)));
        sendCallEvent(CGSDKClient.CallEvent.INCOMING_HANGUP);
        notifyUtils.cancelTalkingNotification();
        if (CallState.getInstance().isIncomingFromBackground()) {
            eventSender.sendBackToDestopEvent();
        }
    }

}
