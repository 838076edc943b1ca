/*
 * Describes the response to a line request. It is built with chained setters and converted to and
 * from JSON through the shared JsonHandler. The result field carries one of the five status codes
 * below, and anchorId is stored beside them.
 */
package me.torrenor.mobilecg.database.entity;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;
import me.torrenor.mobilecg.util.JsonHandler;

@KeepAll
public class LineResponseGenericMessage {

    public static final int ACCEPT = 1; // 表示允许排麦
    public static final int NETWORK_FAIL = 2; // 客户端网络不稳定
    public static final int UP_LIMIT = 3; // 达到排麦人数上限
    public static final int ERROR = 4; // 其他错误
    public static final int REJECT = 5; // 拒绝连麦

    private String userId;

    private LiveVideoInfo liveVideoInfo;

    /**
     * Holds one of the status constants above. If this int is never set, or is missing from
     * incoming JSON, it stays 0, which matches none of them.
     */
    private int result;

    private String anchorId;

    public String getUserId() {
        return userId;
    }

    public LineResponseGenericMessage setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public LiveVideoInfo getLiveVideoInfo() {
        return liveVideoInfo;
    }

    public LineResponseGenericMessage setLiveVideoInfo(LiveVideoInfo liveVideoInfo) {
        this.liveVideoInfo = liveVideoInfo;
        return this;
    }

    public int getResult() {
        return result;
    }

    public LineResponseGenericMessage setResult(int result) {
        this.result = result;
        return this;
    }

    public String toJson() {
        return JsonHandler.getInstance().toJson(this);
    }

    public static LineResponseGenericMessage fromJson(String data) {
        return JsonHandler.getInstance().fromJson(data,
                LineResponseGenericMessage.class);
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit in a setter chain and must be
     * called as a separate statement.
     */
    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getAnchorId() {
        return anchorId;
    }


}
