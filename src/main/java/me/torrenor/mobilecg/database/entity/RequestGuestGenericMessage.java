/*
 * Co-host request carrying the requester's id, avatar URL and nickname. It is converted to and
 * from JSON through the shared JsonHandler.
 */
package me.torrenor.mobilecg.database.entity;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.util.JsonHandler;

@KeepAll
public class RequestGuestGenericMessage {

    private String requestId; //连麦请求的Id

    private String requestAvatarUrl; //连麦请求的头像Url

    private String requestNickname; //连麦请求的昵称

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestAvatarUrl() {
        return requestAvatarUrl;
    }

    public void setRequestAvatarUrl(String requestAvatarUrl) {
        this.requestAvatarUrl = requestAvatarUrl;
    }

    public String getRequestNickname() {
        return requestNickname;
    }

    public void setRequestNickname(String requestNickname) {
        this.requestNickname = requestNickname;
    }

    public String toJson() {
        return JsonHandler.getInstance().toJson(this);
    }

    /**
     * Parses data into a new instance via the shared JsonHandler. Because the setters are void,
     * building an instance by hand takes one statement per field.
     */
    public static RequestGuestGenericMessage fromJson(String data) {
        return JsonHandler.getInstance().fromJson(data ,
                RequestGuestGenericMessage.class);
    }
}
