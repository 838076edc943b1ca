/*
 * Describes a hang-up of a linked microphone session with user ids and an inner id, serialised and
 * parsed through the shared JsonHandler with chainable setters.
 */
package me.torrenor.mobilecg.database.entity;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.util.JsonHandler;

@KeepAll
public class LineHangupGenericMessage {

    String userId;

    /**
     * Primitive int, so it reads 0 until set.
     */
    int innerId;


    String stopLinkUserId; // 挂断连麦的用户id

    public String getUserId() {
        return userId;
    }

    public LineHangupGenericMessage setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public int getInnerId() {
        return innerId;
    }

    public LineHangupGenericMessage setInnerId(int innerId) {
        this.innerId = innerId;
        return this;
    }

    public String toJson(){
        return JsonHandler.getInstance().toJson(this);
    }

    /**
     * Static inverse of toJson, built on the same JsonHandler instance, so both directions use one
     * configuration.
     */
    public static LineHangupGenericMessage fromJson(String json){
        return JsonHandler.getInstance().fromJson(json, LineHangupGenericMessage.class);
    }

    public String getStopLinkUserId() {
        return stopLinkUserId;
    }

    public LineHangupGenericMessage setStopLinkUserId(String stopLinkUserId) {
        this.stopLinkUserId = stopLinkUserId;
        return this;
    }

    @Override
    public String toString() {
        return "LineHangupGenericMessage{" +
                "userId='" + userId + '\'' +
                ", innerId=" + innerId +
                ", stopLinkUserId='" + stopLinkUserId + '\'' +
                '}';
    }
}
