package me.torrenor.mobilecg;

import org.json.JSONObject;

import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.sdk.CGSDKClient;

/** A MessageListener whose methods do nothing, for tests to override one. */
public class MessageListenerAdapter implements CGSDKClient.MessageListener {

    public void onReceiveOfflineMsgs(DuduMessage[] msgs) {
    }

    public void onReceiveMsg(DuduMessage msg) {
    }

    public void onLiveCustomMessage(JSONObject dataObj) {
    }

    public void onCallMessage(DuduMessage message) {
    }

    public void onMessageDeleted(DuduMessage msg, boolean isResendRequest, DuduMessage newLastMsg) {
    }

    public void forwardMsg(DuduMessage msg) {
    }
}
