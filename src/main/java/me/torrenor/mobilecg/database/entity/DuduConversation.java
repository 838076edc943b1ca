/*
 * Maps one conversation row for ORMLite, with a few fields also named for fastjson. The latest
 * message is a foreign reference to a DuduMessage row, while isGameWaiting and isLocal live only
 * in memory. The BaseConversation methods return a fixed type of 1, the top flag and time,
 * sendTime as the modification time, and a swipe drawable chosen from the group and local flags.
 * Most setters return this, so a conversation can be built in one chained expression.
 */
package me.torrenor.mobilecg.database.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.R;

/**
 * 会话表
 *
 */
@DatabaseTable(tableName = "DuduConversation")
@KeepAll
public class DuduConversation implements BaseConversation {

    public static final String USER = "user";
    public static final String CONVERSATION_ID = "conversation_id";
    public static final String UN_READ = "unread_count";
    public static final String MISS_CALL_UN_READ = "miss_call_count";
    public static final String AVATAR = "conversation_avatar";
    public static final String NAME = "conversation_name";
    public static final String SEND_TIME = "send_time";
    public static final String PERSON_TYPE = "person_type";
    public static final String IS_TOP = "set_top";
    public static final String TOP_TIME = "top_time";
    public static final String EXTRA = "extra";
    public static final String SETTING = "setting";
    public static final String NO_DISTURB = "no_disturb";
    public static final String LATEST_MESSAGE = "new_msg";
    public static final String UNSEND_MSG = "unsend_msg";

    public static final String AT_ME_COUNT = "at_me_count";
    public static final String GAME_INVITE_COUNT = "game_invite_count";

    //黑名单会话值标志
    public static final int SETTING_BLACK = 1;
    /**
     * Values for the setting field: SETTING_NORMAL is its default and SETTING_BLACK marks a
     * blacklisted conversation.
     */
    public static final int SETTING_NORMAL = 0;

    //游戏状态
    private boolean isGameWaiting = false;

    /**
     * Not a column, so a conversation read from the database always starts with this false.
     */
    public boolean isGameWaiting() {
        return isGameWaiting;
    }

    public DuduConversation setGameWaiting(boolean gameWaiting) {
        isGameWaiting = gameWaiting;
        return this;
    }

    /**
     * Persisted; 0 matches SETTING_NORMAL.
     */
    @DatabaseField(columnName = SETTING)
    private int setting = 0;

    public int getSetting() {
        return setting;
    }

    public DuduConversation setSetting(int setting) {
        this.setting = setting;
        return this;
    }

    @DatabaseField(columnName = USER)
    private String user;

    public String getUser() {
        return user;
    }

    public DuduConversation setUser(String user) {
        this.user = user;
        return this;
    }

    /**
     * The database assigns this id on insert; setPid can set it, and DuduMessage links are made by
     * pid.
     */
    @DatabaseField(generatedId = true)
    private int pid;

    public int getPid() {
        return pid;
    }

    public DuduConversation setPid(int pid) {
        this.pid = pid;
        return this;
    }

    //会话ID
    @DatabaseField(columnName = CONVERSATION_ID)
    @JSONField(name = "sender")
    private String conversationId;
    //会话名称
    @DatabaseField(columnName = NAME)
    private String conversationName;
    //会话头像
    @DatabaseField(columnName = AVATAR)
    private String conversationAvatar;
    //会话未读数
    @DatabaseField(columnName = UN_READ)
    @JSONField(name = "total")
    private int unreadCount;

    /**
     * The missed-call, @-me and game-invite counts have getters only in this class, so here their
     * values arrive only by ORMLite loading a row.
     */
    @DatabaseField(columnName = MISS_CALL_UN_READ)
    private int missCallCount;

    // @我的个数
    @DatabaseField(columnName = AT_ME_COUNT)
    private int atMeCount;

    // 游戏邀请个数
    @DatabaseField(columnName = GAME_INVITE_COUNT)
    private int gameInviteCount;

    //最后一条会话消息
    @DatabaseField(columnName = LATEST_MESSAGE,
            foreign = true,
            foreignAutoCreate = false,
            foreignAutoRefresh = true,
            foreignColumnName = "pid")
    @JSONField(name = "latest")
    private DuduMessage newMessage;

    //未发送的消息
    @DatabaseField(columnName = UNSEND_MSG)
    private String unsendMessage;
    //是否置顶
    @DatabaseField(columnName = IS_TOP)
    private boolean isTop;
    //会话类型 单聊和群聊
    @DatabaseField(columnName = PERSON_TYPE)
    private ConversationType conversationType;
    //最后会话时间
    @DatabaseField(columnName = SEND_TIME)
    private long sendTime;
    /**
     * Free-form text column; nothing here parses it.
     */
    @DatabaseField(columnName = EXTRA)
    private String extra;

    @DatabaseField(columnName = NO_DISTURB)
    private boolean noDisturb;

    /**
     * Not persisted; getSwipeResource treats a local conversation like a group one.
     */
    private boolean isLocal = false;

    /**
     * Only ConversationType.GROUP counts as a group; a null type is not a group.
     */
    @Override
    public boolean isGroup() {
        return conversationType == ConversationType.GROUP;
    }

    //置顶时间
    @DatabaseField(columnName = TOP_TIME)
    private long topTime;

    public boolean isLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean local) {
        isLocal = local;
    }

    public DuduConversation() {
    }

    /**
     * Every DuduConversation reports type 1, whatever its conversationType.
     */
    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isTop() {
        return isTop;
    }

    /**
     * The send time doubles as the modification time, so setSendTime changes both values.
     */
    @Override
    public long getModifyTime() {
        return sendTime;
    }

    public int getMissCallCount() {
        return missCallCount;
    }

    public int getAtMeCount() {
        return atMeCount;
    }

    public int getGameInviteCount() {
        return gameInviteCount;
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }

    public DuduConversation setConversationId(String id) {
        this.conversationId = id;
        return this;
    }

    @Override
    public String getConversationName() {
        return conversationName;
    }

    public DuduConversation setConversationName(String name) {
        this.conversationName = name;
        return this;
    }

    public String getConversationAvatar() {
        return conversationAvatar;
    }

    public DuduConversation setConversationAvatar(String url) {
        this.conversationAvatar = url;
        return this;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public DuduConversation setUnreadCount(int count) {
        this.unreadCount = count;
        return this;
    }

    public DuduMessage getNewMessage() {
        return newMessage;
    }

    /**
     * The new_msg column is declared foreign with foreignColumnName "pid", foreignAutoCreate false
     * and foreignAutoRefresh true. Only the message's pid is stored, so the message row must
     * already be saved, and ORMLite loads it again when the conversation is read.
     */
    public DuduConversation setNewMessage(DuduMessage message) {
        this.newMessage = message;
        return this;
    }

    public String getUnsendMessage() {
        return unsendMessage;
    }

    public DuduConversation setUnsendMessage(String unsendMessage) {
        this.unsendMessage = unsendMessage;
        return this;
    }

    public DuduConversation setTop(boolean isTop) {
        this.isTop = isTop;
        return this;
    }

    @Override
    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public DuduConversation setConversationType(ConversationType type) {
        this.conversationType = type;
        return this;
    }

    public long getSendTime() {
        return sendTime;
    }

    public DuduConversation setSendTime(long sendTime) {
        this.sendTime = sendTime;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public DuduConversation setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public boolean isNoDisturb() {
        return noDisturb;
    }

    public DuduConversation setNoDisturb(boolean noDisturb) {
        this.noDisturb = noDisturb;
        return this;
    }

    /**
     * Group and local conversations get the drag-bubble drawable; every other conversation gets
     * the video drawable.
     */
    @Override
    public int getSwipeResource() {
        if (isGroup() || isLocal()) {
            return R.drawable.solrofen_ic_conv_drag_bubble;
        } else {
            return R.drawable.solrofen_ic_more_video;
        }
    }

    /**
     * newMessage appears through its own toString, so printing a conversation also prints its
     * latest message.
     */
    @Override
    public String toString() {
        return "DuduConversation{" +
                "user='" + user + '\'' +
                ", pid=" + pid +
                ", conversationId='" + conversationId + '\'' +
                ", conversationName='" + conversationName + '\'' +
                ", conversationAvatar='" + conversationAvatar + '\'' +
                ", unreadCount=" + unreadCount +
                ", missCallCount=" + missCallCount +
                ", atMeCount=" + atMeCount +
                ", gameInviteCount=" + gameInviteCount +
                ", newMessage=" + newMessage +
                ", unsendMessage='" + unsendMessage + '\'' +
                ", isTop=" + isTop +
                ", conversationType=" + conversationType +
                ", sendTime=" + sendTime +
                ", extra='" + extra + '\'' +
                ", setting=" + setting +
                ", noDisturb=" + noDisturb +
                ", isGameWaiting=" + isGameWaiting +
                ", isLocal=" + isLocal +
                ", topTime=" + topTime +
                '}';
    }
}
