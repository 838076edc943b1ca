/*
 * String keys that name kinds of system notifications (contacts, groups, group video calls, video
 * sharing, users, session keys, user-defined and GIF messages), plus a few int codes for server
 * message types. A handler should compare against the string values, not the constant names,
 * because several values differ from their names. The int codes are plain numbers, so nothing
 * prevents a new constant from reusing one.
 */
package me.torrenor.mobilecg.constant;

public class SystemNotifyConstant {

  public final static String CONTACT_REQUEST = "contact_request";
  /**
   * The value is "contact_request_success", which does not match the constant's name.
   */
  public final static String CONTACT_ADD_SUCCESS = "contact_request_success";
  public final static String GROUP_CREATE = "group_create";

  public final static String GROUP_DISMISS = "group_dismiss";
  public final static String GROUP_ADD_USER = "group_adduser";
  public final static String GROUP_REMOVE_USER = "group_removeuser";
  public final static String GROUP_APPLY = "group_apply";
  public final static String GROUP_APPLY_ADD_USER = "group_apply_adduser";
  public final static String GROUP_EXIT = "group_exit";
  public final static String GROUP_UPDATE = "group_update";
  public final static String SECRETARY_NOTIFY = "secretary_notify";
  public final static String INSTANCE_CALL = "instance_call";
  public static final String SEND_BUBBLE_COUNT = "send_bubble_count";

  /**
   * 视频分享的评论通知
   */
  public static final String VIDEO_SHARE_COMMENT = "video_share_comment";
  public static final String VIDEO_SHARE_INTERACTIVE = "video_share_interactive";

  public final static String USER_REGISTER = "user_register";
  public final static String USER_UPDATE = "user_update";

  // 请求密钥
  public final static String GET_SESSION_KEY = "get_session_key";
  // 更新密钥
  public final static String UPDATE_SESSION_KEY = "update_session_key";

  /**
   * The int constants so far are 4, 17, 18, 23, 24 and 25, with no value repeated; check this set
   * before adding another code.
   */
  public final static int SERVER_GROUP_ADD_CONTACTS = 17;
  public final static int GIF_MSG = 25;
  public final static int SERVER_NOT_SUPPORT = 18;

  //系统未响应的消息
  public static final String UNSUPPORT = "unsupport";

  public static final String APPLY_JOIN_GROUP = "apply_join_group";

  //群组视频电话
  public static final String GROUP_CALL_APPLY = "group_call_apply";// 视频申请(未接听)
  public static final String GROUP_CALL_JOIN = "group_call_join";// 视频加入(正式加入已经接听的群组视频)
  public static final String GROUP_CALL_EXIT = "group_call_exit";// 视频退出(主动退出群组视频通话)
  public static final String GROUP_CALL_CLOSE = "group_call_close";// 群组视频结束(群主/聊天室主播断开群视频)
  public static final String GROUP_CALL_ROLE_CHANGE = "group_call_role_change";// 群视频角色变更(被降为普通成员或升为主播)

  /**
   * The value is "group_call_speak_apply", so a search by the name's wording will not find it.
   */
  public static final String GROUP_CALL_ACTOR_APPLY = "group_call_speak_apply";// 非主播申请上台机通知
  /**
   * The value is "group_call_accept", which differs from the name.
   */
  public static final String GROUP_CALL_ACTOR_APPLY_CONFIRM = "group_call_accept";// 主播确认用户上台通知

  public static final String RADAR_LOCATION_ADD = "notify_find_radar";

  public static final String CALL_SCENE_END = "call_scene_end"; //呼吧情景电话主播结束通话.

  public static final String CALL_SCENE_APPLY = "call_scene_apply"; //呼吧情景电话等级申请

  public static final int SERVER_TYPE_NEED_PUSH = 4;

  /**
   * PRAISE holds "group_comment", which is the same spelling a group-comment key would use.
   */
  public static final String PRAISE = "group_comment";// 点赞评论服务器推送参数
  public static final int PRAISE_SERVER = 23;// 服务器通知消息类型
  public static final int USER_DEFINE_MSG = 24;

  /**
   * 自定义消息及gif表情包的服务器推送的key
   */
  public static final String USER_DEFINED_CONTACT_MSG = "chat_user_define_contact";
  public static final String USER_DEFINED_GROUP_MSG = "chat_user_define_group";
  public static final String GIF_CONTACT_MSG = "chat_user_gif_contact";
  public static final String GIF_GROUP_MSG = "chat_user_gif_group";
}
