/*
 * Models a generic signalling message whose type string, such as text, live_start or request_line,
 * sits beside a result code, an action array, error fields and a string payload. The fastjson
 * annotations give the wire key names, and toJson hands the object to the JsonHandler singleton.
 * roomId and senderId are excluded from JSON in both directions, so they are only ever set locally
 * on an instance.
 */
package me.torrenor.mobilecg.database.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Arrays;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.util.JsonHandler;

@KeepAll
public class GenericMessage implements Serializable {

    public static final int RESPONSE_CODE_SUCCESS = 0;

    /**
     * RESPONSE_SEND_OVER_TIME matches the initial value of result, so an instance whose result was
     * never set reads as that case.
     */
    public static final int RESPONSE_SEND_OVER_TIME = -1;

    public static final String TYPE_TEXT = "text";

    public static final String TYPE_LIVE_STOP = "live_stop";
    public static final String TYPE_LIVE_START = "live_start";
    public static final String TYPE_LIVE_PRAISE = "live_praise";
    // 主播恢复直播
    public static final String TYPE_ANCHOR_RESUME = "anchor_resume";

    /**
     * The value is spelled live_jion and is compared exactly as written.
     */
    public static final String TYPE_MESSAGE_AFTER_JOIN = "live_jion";

    public static final String TYPE_CUSTOMIZED_MSG = "customized";
    public static final String TYPE_REQUEST_LINE = "request_line";
    public static final String TYPE_RESPONSE_LINE = "response_line";
    public static final String TYPE_LINE_HANGUP = "line_hangup";
    public static final String TYPE_LINE_MICRO_OVERTIME = "linkmic_overtime"; // 连麦超时

    @JSONField(name = "action")
    int[] action;
    @JSONField(name = "result")
    int result = -1; // -1 : send waiting time out

    @JSONField(name = "type")
    String type;

    @JSONField(name = "error_code")
    String errorCode;

    @JSONField(name = "error_info")
    String errorInfo;

    /**
     * The payload is held as a plain string, so any structure inside it has to be parsed
     * separately for each message type.
     */
    @JSONField(name = "data")
    String data;

    String id;

    public int[] getAction() {
        return action;
    }

    public GenericMessage setAction(int[] action) {
        this.action = action;
        return this;
    }

    public int getResult() {
        return result;
    }

    public GenericMessage setResult(int result) {
        this.result = result;
        return this;
    }

    public String getType() {
        return type;
    }

    public GenericMessage setType(String type) {
        this.type = type;
        return this;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public GenericMessage setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public GenericMessage setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
        return this;
    }

    public String getData() {
        return data;
    }

    public GenericMessage setData(String data) {
        this.data = data;
        return this;
    }

    public String getId() {
        return id;
    }

    public GenericMessage setId(String id) {
        this.id = id;
        return this;
    }


    //========= roomId ============

    @JSONField(deserialize = false, serialize = false)
    private String roomId;

    /**
     * The exclusion is repeated on the getter and setter because fastjson can discover properties
     * through accessors as well as through fields.
     */
    @JSONField(deserialize = false, serialize = false)
    public String getRoomId() {
        return roomId;
    }

    @JSONField(deserialize = false, serialize = false)
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }


    //========= senderId ============

    @JSONField(deserialize = false, serialize = false)
    private String senderId; // 发送者id

    @JSONField(deserialize = false, serialize = false)
    public String getSenderId() {
        return senderId;
    }

    @JSONField(deserialize = false, serialize = false)
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }


    //========== function === json ===========

    public String toJson() {
        // Delegates to the shared JsonHandler instance instead of building the JSON here.
        return JsonHandler.getInstance().toJson(this);
    }


    @Override
    public String toString() {
        // Uses Arrays.toString so the action contents are printed rather than the array identity;
        // unlike the JSON form, this text includes roomId and senderId.
        return "GenericMessage{" +
                "action=" + Arrays.toString(action) +
                ", result=" + result +
                ", type='" + type + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorInfo='" + errorInfo + '\'' +
                ", data='" + data + '\'' +
                ", id='" + id + '\'' +
                ", roomId='" + roomId + '\'' +
                ", senderId='" + senderId + '\'' +
                '}';
    }
}
