/*
 * Represents one chat message both as an ORMLite row in the DuduMessage table and as a
 * fastjson-mapped object, with JSON keys such as id, type, content and create_time tied to
 * database columns. The message body is kept as a JSON string in msgRaw. Typed views such as
 * CallMessageRaw, VideoMessageData, AudioMessageData, ImageMsgBody and TextMessageData are parsed
 * from it on every call and written back by re-serialising, so msgType decides which shape is read
 * or rewritten. Fields without a DatabaseField, such as nickname, avatarUrl, showTime and
 * progress, are not persisted, and meta travels only through JSON. Setters return this so calls
 * can be chained.
 */
package me.torrenor.mobilecg.database.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.palmwin.proxy.JsonProxy;

import java.io.Serializable;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.database.JsonObjectPersister;
import me.torrenor.mobilecg.model.AudioMessageData;
import me.torrenor.mobilecg.model.CallMessageRaw;
import me.torrenor.mobilecg.model.DuduMessageExtra;
import me.torrenor.mobilecg.model.ImageMsgBody;
import me.torrenor.mobilecg.model.MessageMeta;
import me.torrenor.mobilecg.model.TextMessageData;
import me.torrenor.mobilecg.model.VideoMessageData;
import me.torrenor.mobilecg.util.Utils;

@KeepAll
@DatabaseTable(tableName = "DuduMessage")
public class DuduMessage implements Serializable, Cloneable {

    private static final long serialVersionUID = 1895182708814588763L;

    /**
     * Column names shared by the DatabaseField annotations below so query code can use the same
     * strings; PID equals the default column ORMLite derives from the pid field name.
     */
    public static final String SENDER = "sender";
    public static final String TYPE = "msg_type";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String STATUS = "msg_status";
    public static final String CONVERSATION_ID = "conversation_id";
    public static final String EXTRA = "extra";
    public static final String TIMESTAMP = "send_time";
    public static final String MSG_ID = "msg_id";
    public static final String MSG_UUID = "msg_uuid";
    public static final String USER = "user";
    public static final String ROOM_ID = "room_id";
    public static final String ORDER_SEQ = "order_seq";
    public static final String PID = "pid";

    /**
     * Local primary key assigned by the database on insert, separate from msgId, which is filled
     * from the JSON key id.
     */
    @DatabaseField(generatedId = true)
    private int pid;

    @JSONField(name = "id")
    @DatabaseField(columnName = MSG_ID)
    private long msgId;

    /**
     * getSeq reads the trailing four characters of this value as a number.
     */
    @DatabaseField(columnName = MSG_UUID)
    private String msgUUID;

    // 当前用户
    @DatabaseField(columnName = USER)
    private String user;

    // 发送者Account
    @JSONField(name = "sender")
    @DatabaseField(columnName = SENDER)
    private String sender;

    // 不同消息类型
    @JSONField(name = "type")
    @DatabaseField(columnName = TYPE)
    private String msgType;

    // 会话Account      对方的ID
    @JSONField(name = "conversation_id")
    @DatabaseField(columnName = CONVERSATION_ID)
    private String conversationId;

    @JSONField(name = "content")
    @DatabaseField(columnName = "msg_raw")
    private String msgRaw;

    // 消息发送时间
    @JSONField(name = "create_time")
    @DatabaseField(columnName = TIMESTAMP)
    private long sendTime;


    /**
     * nickname and avatarUrl have no DatabaseField, so they are not stored and come back null
     * after a row is reloaded.
     */
    private String nickname;

    private String avatarUrl;

    @JSONField(name = "room_id")
    @DatabaseField(columnName = ROOM_ID)
    private String roomId;

    /**
     * isAtMyself and showTime are in-memory flags only; neither is persisted.
     */
    private boolean isAtMyself = false;

    private boolean showTime;

    public boolean isAtMyself() {
        return isAtMyself;
    }

    public DuduMessage setIsAtMyself(boolean atMyself) {
        isAtMyself = atMyself;
        return this;
    }

    public String getRoomId() {
        return roomId;
    }

    public DuduMessage setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public DuduMessage setShowTime(boolean showTime) {
        this.showTime = showTime;
        return this;
    }

    /**
     * Filled from the JSON key receiver_type but not stored; only the enum derived from it is
     * persisted in person_type, so after a reload this int stays 0 while conversationType keeps
     * its value.
     */
    @JSONField(name = "receiver_type")
    private int conversationType4Json;
    @DatabaseField(columnName = "person_type")
    private ConversationType conversationType;

    public DuduMessage setConversationType4Json(int conversationType4Json) {
        this.conversationType4Json = conversationType4Json;
        // 0 maps to USER, values above 2 to GROUP, 1 and 2 to the enum by index
        if (conversationType4Json == 0) {
            setConversationType(ConversationType.USER);
        } else if (conversationType4Json > 2) {
            setConversationType(ConversationType.GROUP);
        } else {
            // Worked example: an input of 2 selects values()[1], while a negative input indexes
            // below zero and throws ArrayIndexOutOfBoundsException.
            setConversationType(ConversationType.values()[conversationType4Json - 1]);
        }
        return this;
    }

    /**
     * Parses msgRaw on every call and caches nothing, so changes to the returned object are not
     * written back to msgRaw.
     */
    public CallMessageRaw getCallMessageRaw() {
        return JsonProxy.fromJson(msgRaw, CallMessageRaw.class);
    }

    /**
     * Takes the last four characters of msgUUID as a decimal number, so a UUID ending in 0042
     * yields 42. A null UUID, one shorter than four characters or a non-numeric tail throws inside
     * the try, and the method returns -1.
     */
    public int getSeq() {
        int seq = -1;
        try {
            seq = Integer.parseInt(msgUUID.substring(msgUUID.length() - 4));
        } catch (Exception e) {
            Utils.debug("getSeq error : " + e.getMessage());
            e.printStackTrace();
        }
        return seq;
    }

    public String toString() {
        return "DuduMessage [msgUUID=" + msgUUID + ", user=" + user + ", pid="
                + pid + ", msgId=" + msgId + ", msgType=" + msgType
                + ", sender=" + sender + ", conversationId=" + conversationId
                + ", sendTime=" + sendTime + ", conversationType=" + conversationType + ", msgStatus=" + msgStatus
                + ", extra=" + extra + ", nickname=" + nickname + ", avatarUrl=" + avatarUrl + ", roomId=" + roomId
                + ", progress=" + progress + "]";
    }

    // getters and setters here

    public String getMsgUUID() {
        return msgUUID;
    }

    public String getUser() {
        return user;
    }

    public int getPid() {
        return pid;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getSender() {
        return sender;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMsgRaw() {
        return msgRaw;
    }

    public long getSendTime() {
        return sendTime;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public int getConversationType4Json() {
        return conversationType4Json;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    /**
     * Statuses 1, 2 and 3 return true; every other value, including the default 0, returns false.
     */
    public boolean isSend() {
        return msgStatus == 1 || msgStatus == 2 || msgStatus == 3;
    }

    public DuduMessageExtra getExtra() {
        return extra;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public long getOrderSeq() {
        return orderSeq;
    }

    public int getProgress() {
        return progress;
    }

    public DuduMessage setMsgUUID(String msgUUID) {
        this.msgUUID = msgUUID;
        return this;
    }

    public DuduMessage setUser(String user) {
        this.user = user;
        return this;
    }

    public DuduMessage setPid(int pid) {
        this.pid = pid;
        return this;
    }

    public DuduMessage setMsgId(long msgId) {
        this.msgId = msgId;
        return this;
    }

    public DuduMessage setMsgType(String msgType) {
        this.msgType = msgType;
        return this;
    }

    public DuduMessage setSender(String sender) {
        this.sender = sender;
        return this;
    }

    public DuduMessage setConversationId(String conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    public DuduMessage setMsgRaw(String msgRaw) {
        this.msgRaw = msgRaw;
        return this;
    }

    public DuduMessage setSendTime(long sendTime) {
        this.sendTime = sendTime;
        return this;
    }

    public DuduMessage setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
        return this;
    }


    public DuduMessage setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
        return this;
    }

    @DatabaseField(columnName = STATUS)
    private int msgStatus;

    /**
     * Stored as JSON text through JsonObjectPersister; it starts as an empty DuduMessageExtra, so
     * getExtra is non-null unless setExtra(null) is called.
     */
    @DatabaseField(columnName = EXTRA, persisterClass = JsonObjectPersister.class)
    private DuduMessageExtra extra = new DuduMessageExtra();

    public DuduMessage setExtra(DuduMessageExtra extra) {
        this.extra = extra;
        return this;
    }

    public DuduMessage setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public DuduMessage setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    @DatabaseField(columnName = ORDER_SEQ)
    private long orderSeq;

    public DuduMessage setOrderSeq(long orderSeq) {
        this.orderSeq = orderSeq;
        return this;
    }

    /**
     * Kept in memory only; it is printed by toString but never persisted.
     */
    private int progress;

    public DuduMessage setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    /**
     * Returns false only for video_call and video_call_out; msgType must be non-null because
     * equals is called on it.
     */
    public boolean isNeedUpdateSeq() {
        return !msgType.equals("video_call") && !msgType.equals("video_call_out");
    }

    @DatabaseField(columnName = EXTRA_TYPE)
    private int extraType;

    public DuduMessage setExtraType(int extraType) {
        this.extraType = extraType;
        return this;
    }

    public int getExtraType() {
        return extraType;
    }

    /**
     * Carried through JSON under meta but has no DatabaseField, so it does not survive a database
     * round trip; clone deep-copies it.
     */
    @JSONField(name = "meta")
    private MessageMeta meta;

    public DuduMessage setMeta(MessageMeta meta) {
        this.meta = meta;
        return this;
    }

    public MessageMeta getMeta() {
        return meta;
    }

    /**
     * Picks the primary file location by msgType: for video_sm the remote videoUrl wins over
     * localVideo, for audio_sm it is the audioUrl or else the whole msgRaw string, and for picurl
     * it is the originUrl. Any other type, or a video or image body that parses to null, gives an
     * empty string. msgType must be non-null because the first comparison dereferences it.
     */
    public String getFileUrl() {
        if (msgType.equals("video_sm")) {
            VideoMessageData videoMessageData = JsonProxy.fromJson(msgRaw, VideoMessageData.class);
            if (videoMessageData != null) {
                return videoMessageData.getVideoUrl() != null ? videoMessageData.getVideoUrl() : videoMessageData.getLocalVideo();
            }
        } else if (msgType.equals("audio_sm")) {
            AudioMessageData audioMessageData = JsonProxy.fromJson(msgRaw, AudioMessageData.class);
            if (audioMessageData != null && audioMessageData.getAudioUrl() != null) {
                return audioMessageData.getAudioUrl();
            }
            return msgRaw;
        } else if (TextUtils.equals(msgType, "picurl")) {
            ImageMsgBody imageMsgBody = JsonProxy.fromJson(msgRaw, ImageMsgBody.class);
            if (imageMsgBody != null) {
                return imageMsgBody.getOriginUrl();
            }
        }
        return "";
    }


    /**
     * Returns the video snapshot URL for video_sm messages, and null for every other type or for a
     * body that parses to null.
     */
    public String getFile2Url() {
        if (msgType.equals("video_sm")) {
            VideoMessageData videoMessageData = JsonProxy.fromJson(msgRaw, VideoMessageData.class);
            if (videoMessageData != null) {
                return videoMessageData.getSnapUrl();
            }
        }
        return null;
    }

    //这里用于修改文件的路径
    public void setFileUrl(String fileUrl) {
        // Empty or null input leaves msgRaw untouched; types other than video_sm and audio_sm are
        // also left unchanged.
        if (TextUtils.isEmpty(fileUrl)) return;

        if (msgType.equals("video_sm")) {
            VideoMessageData videoMessageData = getMessageObject(VideoMessageData.class);

            if (videoMessageData != null) {
                // If the file started with http, then set to videoUrl, or else set to localPath
                if (fileUrl.startsWith("http")) {
                    videoMessageData.setVideoUrl(fileUrl);
                } else {
                    videoMessageData.setLocalVideo(fileUrl);
                }
            }
            setMsgRaw(JsonProxy.toJson(videoMessageData));
        } else if (msgType.equals("audio_sm")) {
            // Audio bodies are rebuilt from scratch, so any other AudioMessageData fields
            // previously in msgRaw are replaced by a body holding only this URL.
            AudioMessageData tmp = new AudioMessageData();
            tmp.setAudioUrl(fileUrl);
            setMsgRaw(JsonProxy.toJson(tmp));
        }
    }

    /**
     * Updates only the snapshot URL inside a video_sm body and writes the whole body back to
     * msgRaw; other types are ignored.
     */
    public void setFile2Url(String file2Url) {
        if (TextUtils.isEmpty(file2Url)) return;

        if (msgType.equals("video_sm")) {
            VideoMessageData videoMessageData = JsonProxy.fromJson(msgRaw, VideoMessageData.class);
            if (videoMessageData != null) {
                videoMessageData.setSnapUrl(file2Url);
            }
            setMsgRaw(JsonProxy.toJson(videoMessageData));
        }
    }

    /**
     * Stores the URL as the audio URL of the video body's nested extra object, which must be
     * non-null; only video_sm messages are touched.
     */
    public void setFile3Url(String file2Url) {
        if (TextUtils.isEmpty(file2Url)) return;

        if (msgType.equals("video_sm")) {
            VideoMessageData videoMessageData = JsonProxy.fromJson(msgRaw, VideoMessageData.class);
            if (videoMessageData != null) {
                videoMessageData.getExtra().setAudioUrl(file2Url);
            }
            setMsgRaw(JsonProxy.toJson(videoMessageData));
        }
    }

    @Override
    public Object clone() {
        DuduMessage stu = null;
        try {
            stu = (DuduMessage) super.clone();   //浅复制
            // After the shallow copy, extra and meta are cloned so edits to the copy's extra or
            // meta do not reach the original; all other references, such as the String fields,
            // stay shared.
            if (extra != null) {
                DuduMessageExtra extra = (DuduMessageExtra) this.extra.clone();
                stu.setExtra(extra);
            }
            if (meta != null) {
                MessageMeta meta = (MessageMeta) this.meta.clone();
                stu.setMeta(meta);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // On CloneNotSupportedException the caller receives null rather than an exception.
            stu = null;
        }
        return stu;
    }

    /**
     * Generic bridge between msgRaw and any body type: this side parses the JSON into clz on each
     * call, and setMessageObject replaces msgRaw with the serialised object.
     */
    public <T> T getMessageObject(Class<T> clz) {
        return JsonProxy.fromJson(msgRaw, clz);
    }

    public DuduMessage setMessageObject(Object data) {
        msgRaw = JsonProxy.toJson(data);
        return this;
    }

    /**
     * Falls back to the raw msgRaw string when it does not parse into a TextMessageData.
     */
    public String getTextContent() {
        TextMessageData messageData = getMessageObject(TextMessageData.class);
        return messageData == null ? msgRaw : messageData.getText();
    }

}
