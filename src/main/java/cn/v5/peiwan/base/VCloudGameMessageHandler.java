package cn.v5.peiwan.base;

import android.util.Log;

import me.torrenor.mobilecg.util.notifyhandler.NotifyMessageHandler;

import org.json.JSONObject;

/**
 * Handles notify messages from the TorreNor SDK. Only the order-info type is recognised, and that
 * branch does nothing.
 */
class VCloudGameMessageHandler implements NotifyMessageHandler {
    @Override
    public void handleNotifyMessage(String sender, String to, long uuid, String content, JSONObject contentJsonObject, long timestamp, String msgUuid) throws Exception {

        Log.d("Peiwan", "NotifyMessageHandler -> handle notify message" + content);
        // getString throws when "type" is absent, and the exception propagates to the caller.
        if(contentJsonObject.getString("type").equals(AppConfig.TORRENOR_NOTIFY_MESSAGE_ORDER_ITEM)) {
        }
    }
}
