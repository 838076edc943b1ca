/*
 * String tags naming each kind of chat message: system notices, text, pictures, gifs, short video
 * and audio clips, calls and group membership events. Tags match only by exact text. PIC_URL here
 * is picurl, which is not the same string as the pic_url key in ExtraInfo.
 */
package me.torrenor.mobilecg.constant;

public class MessageType {

    // 系统通知
    public static final String SYSTEM_NOTIFY = "system_notify";

    // 发送者把email，phone，docomo_uid 发送给自己的秘书 在秘书那里创建一个会话
    public static final String USER_DEFINED = "user_defined";

    // 群消息
    public static final String GROUP_MSG = "group_msg";

    //@了我的群消息
    public static final String GROUP_MSG_TEXT_AT = "group_msg_text_at";

    // 视频通话
    public static final String VIDEO_CALL = "video_call";

    // 语音通话
    public static final String AUDIO_CALL = "audio_call";

    /**
     * The _out tags are strings separate from VIDEO_CALL and AUDIO_CALL, so a check for one form
     * does not match the other.
     */
    public static final String VIDEO_CALL_OUT = "video_call_out";

    public static final String AUDIO_CALL_OUT = "audio_call_out";

    // 文本
    public static final String TEXT = "text";

    // 图片的url
    public static final String PIC_URL = "picurl";

    /**
     * VIDEO_TYPE and VOICE_TYPE are tags of their own, separate from VIDEO_SM and AUDIO_SM below.
     */
    public static final String VIDEO_TYPE = "video_type";

    public static final String VOICE_TYPE = "voice_type";

    // gif
    public static final String GIF = "gif";

    // 视频短消息
    public static final String VIDEO_SM = "video_sm";

    //音频短消息
    public static final String AUDIO_SM = "audio_sm";

    // 添加群成员
    public static final String GROUP_MEM_ADD = "group_mem_add";

    /**
     * This is the counterpart to GROUP_MEM_ADD for a member leaving.
     */
    public static final String GROUP_MEM_EXIT = "group_mem_exit";

    // 好友邀请入群
    public static final String GROUP_ADD = "group_add";

    // 群解散
    public static final String GROUP_DEL = "group_del";

    // 秘书账号评论推
    public static final String SEC_NEW_COMMENT = "sec_new_comment";

    public static final String GROUP_VIDEO_PRAISE = "group_video_praise";

    // Unknown message
    public static final String UNKNOWN = "unknown";


}
