/*
 * Holds the chat room id and user id of a link-timeout notice. fastjson maps the JSON keys named
 * in the JSONField annotations onto the fields. fromJson parses a whole notice through
 * JsonHandler. The setters return this, so they can be chained.
 */
package me.torrenor.mobilecg.database.entity;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.util.JsonHandler;

/**
 * Data of the server's "linkmic_overtime" system message: the user whose line (co-host) link timed
 * out, in which chat room. Keys as in the sibling server message LiveSystemGenericMessage.
 */
@KeepAll
public class LineVideoHeartSysGenericMessage {

    @JSONField(name = "chat_room_id")
    String chatRoomId;

    /**
     * The key is named with a capital I, exactly as written here; a key spelled otherwise is not
     * mapped by this name.
     */
    @JSONField(name = "user_Id")
    String userId;

    public String getChatRoomId() {
        return chatRoomId;
    }

    // setters are what fastjson fills the fields through
    public LineVideoHeartSysGenericMessage setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public LineVideoHeartSysGenericMessage setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Returns null when the text does not parse.
     */
    public static LineVideoHeartSysGenericMessage fromJson(String json) {
        // Parsing goes through the shared JsonHandler rather than calling fastjson directly.
        return JsonHandler.getInstance().fromJson(json, LineVideoHeartSysGenericMessage.class);
    }
}
