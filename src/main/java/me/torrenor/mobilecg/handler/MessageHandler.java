/*
 * Holds the fields of a push message read from an Android Bundle and chooses a handler subclass
 * for a push command. getPushMessageHandler maps the command string through a static table to a
 * numeric code and returns a chat or group-chat handler. readExtra then fills the fields, turns
 * notice_type into sound and vibrate flags, and parses the extra data as JSON into a CallInfo.
 * Subclasses implement handle to act on those fields; the other fields are set only through
 * setters here.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.os.Bundle;

import com.palmwin.proxy.JsonProxy;

import java.util.HashMap;
import java.util.Map;

import me.torrenor.mobilecg.handler.message.ChatMessageHandler;
import me.torrenor.mobilecg.handler.message.GroupChatMessageHandler;
import me.torrenor.mobilecg.model.CallInfo;
import me.torrenor.mobilecg.util.Utils;

public abstract class MessageHandler {

    /**
     * Bundle keys that readExtra reads.
     */
    final public static String PUSH_CONTENT = "content";
    final public static String PUSH_SENDER = "sender";
    final public static String PUSH_ACTION = "action";
    final public static String PUSH_TYPE = "type";

    //提醒方式，决定是否响铃和震动
    final public static String NOTICE_TYPE = "notice_type";
    //音视频邀请信息
    final public static String EXTRA_DATA = "extra_data";

    final public static String ROOM_ID = "room_id";

    /**
     * Numeric codes paired with the command strings that senders use; mapFactory links each string
     * to its code.
     */
    final public static int PUSH_CMD_CALL = 0;
    final public static String PUSH_CMD_CALL_STR = "call_notice";
    final public static int PUSH_CMD_MSG = 1;
    final public static String PUSH_CMD_MSG_STR = "message_notice";
    final public static int PUSH_CMD_GAME = 2;
    final public static String PUSH_CMD_GAME_STR = "game_notice";

    final public static int PUSH_CMD_GROUP_MSG = 3;
    final public static String PUSH_CMD_GROUP_MSG_STR = "group_message_notice";

    /**
     * Filled once in the static block; a command string that is not present here gets no handler.
     */
    private static Map<String, Integer> mapFactory = new HashMap<String, Integer>();

    static {
        mapFactory.put(PUSH_CMD_CALL_STR, PUSH_CMD_CALL);
        mapFactory.put(PUSH_CMD_MSG_STR, PUSH_CMD_MSG);
        mapFactory.put(PUSH_CMD_GAME_STR, PUSH_CMD_GAME);
        mapFactory.put(PUSH_CMD_GROUP_MSG_STR,PUSH_CMD_GROUP_MSG);
    }

    protected String content;
    protected String sender;
    protected String action;
    protected String type;
    protected String extra;
    protected String notice_type;
    protected String roomId;

    protected Context context;

    //是否是视频
    protected boolean isVideo = true;

    protected int extraType;

    /**
     * Both start true and are rewritten by readExtra only for notice values 1 to 4.
     */
    protected boolean sound = true;
    protected boolean vibrate = true;

    protected long uuid;
    protected String msgUuid;
    protected long timestamp;

    protected String groupId;

    /**
     * Does nothing when extras is null; otherwise each field takes the Bundle value for its key,
     * which replaces any value set earlier.
     */
    public void readExtra(Bundle extras) {
        if (extras != null) {
            this.content = extras.getString(PUSH_CONTENT);
            this.sender = extras.getString(PUSH_SENDER);
            this.action = extras.getString(PUSH_ACTION);
            this.type = extras.getString(PUSH_TYPE);
            this.notice_type = extras.getString(NOTICE_TYPE);
            this.extra = extras.getString(EXTRA_DATA);
            this.roomId = extras.getString(ROOM_ID);

            // A missing notice type is treated as "1", which turns on both sound and vibration.
            if(Utils.isNull(notice_type)) {
                notice_type = "1";
            }

            // If parsing fails, e.g. for "abc", notice stays 1 and both flags become true.
            int notice = 1;
            try {
                notice = Integer.parseInt(notice_type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 1 gives sound and vibration, 2 sound only, 3 vibration only, 4 neither; any other
            // number leaves both flags as they were.
            if (notice == 1) {
                sound = true;
                vibrate = true;
            }else if (notice == 2) {
                sound = true;
                vibrate = false;
            }else if (notice == 3) {
                sound = false;
                vibrate = true;
            }else if (notice == 4) {
                sound = false;
                vibrate = false;
            }

            // Parsed from the extra data, not from content, so a call invitation in extra_data
            // fills callInfo.
            callInfo = getCallInfo(extra);
        }
    }


    protected CallInfo callInfo;

    /**
     * Returns null when Utils.isNull reports the string absent; otherwise JsonProxy builds the
     * CallInfo from the JSON text.
     */
    public CallInfo getCallInfo(String content) {
        CallInfo oInfo = null;
        if (!Utils.isNull(content)) {
            oInfo = JsonProxy.fromJson(content, CallInfo.class);
        }
        return oInfo;
    }

    /**
     * Only the message and group-message commands yield a handler; call_notice and game_notice are
     * in the table but fall into default, so they, like unknown commands, return null and callers
     * must check for that.
     */
    public static MessageHandler getPushMessageHandler(Context context, String cmd) {
        MessageHandler oHandler = null;
        // The null check comes before the switch because unboxing a missing Integer would throw.
        if (mapFactory.get(cmd) != null) {
            switch (mapFactory.get(cmd)) {
                case PUSH_CMD_MSG:
                    oHandler = ChatMessageHandler.getInstance_(context);
                    break;
                case PUSH_CMD_GROUP_MSG:
                    oHandler = GroupChatMessageHandler.getInstance_(context);
                    break;
                default:
                    break;
            }
        }
        return oHandler;
    }

    /**
     * Called after readExtra, so that subclasses can use the fields it set.
     */
    public abstract void handle();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getExtraType() {
        return extraType;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public void setCallInfo(CallInfo callInfo) {
        this.callInfo = callInfo;
    }

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
