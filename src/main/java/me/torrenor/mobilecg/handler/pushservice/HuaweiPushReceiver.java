/*
 * Receives Huawei push events. A new token goes to the push handler under provider key "6", the
 * same key PushServiceFactory uses for HuaweiPushService. Each push payload is decoded as UTF-8
 * JSON into a PushMessage. A "message_notice" action raises the offline-message notification, and
 * a "call_notice" action raises an incoming-call notification and, when a UI logic handler exists,
 * opens the incoming video page. Whatever the action, MessageService is then started and the base
 * handler runs.
 */
package me.torrenor.mobilecg.handler.pushservice;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.api.PushEventReceiver;
import com.palmwin.proxy.JsonProxy;

import java.io.UnsupportedEncodingException;

import me.torrenor.mobilecg.MessageService;
import me.torrenor.mobilecg.handler.PushHandler;
import me.torrenor.mobilecg.model.PushMessage;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.UILogicHandler;
import me.torrenor.mobilecg.util.NotifyUtils;
import me.torrenor.mobilecg.util.Utils;

public class HuaweiPushReceiver extends PushEventReceiver {

    @Override
    public void onToken(Context context, String s) {

        // The token is passed on to the push handler before the base class's onToken runs.
        PushHandler.getInstance_(context).updateToken("6", s);
        Utils.debugFormat("HuaweiPush onToken %s", s);

        super.onToken(context, s);
    }

    @Override
    public void onPushMsg(Context context, byte[] bytes, String s) {
        Utils.debugFormat("HuaweiPush onPushMsg ");
        PushMessage pushMessage = null;
        try {
            // A decoding failure leaves pushMessage null, and so does a parser result of null; in
            // both cases neither action branch below fires.
            pushMessage = JsonProxy.fromJson(new String(bytes, "utf-8"), PushMessage.class);
            Utils.debugFormat("HuaweiPush onPushMsg  action:%s", pushMessage != null ? pushMessage.getAction() : null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();;
        }

        if (pushMessage != null && "message_notice".equals(pushMessage.getAction())) {
            NotifyUtils.getInstance_(context).sendOfflineMsgDoneNotification(context);
        } // 来电通知
        else if (pushMessage != null && "call_notice".equals(pushMessage.getAction())){
            NotifyUtils.getInstance_(context).sendIncomingNotification(pushMessage.getSender());
            // The SDK may have no UI handler, and then only the incoming-call notification is
            // shown.
            UILogicHandler uiLogicHandler = CGSDKClientImpl.getInternalInstance().getUiLogicHandler();
            if (uiLogicHandler != null) {
                uiLogicHandler.showVideoIncomingPage(true);
            }
        }

        // Started for every push, including unknown actions and payloads that could not be
        // decoded.
        Intent intent = new Intent(context, MessageService.class);
        context.startService(intent);

        super.onPushMsg(context, bytes, s);
    }
}
