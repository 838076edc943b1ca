/*
 * Keeps the HTTP request addresses as string constants. The crash upload entry is a full address
 * with scheme and host; every other entry is a path starting with /api/ and has to be joined to a
 * server address before a request can be made. URL_GET_BEAUTY_SETUP contains a {country}
 * placeholder that must be replaced before use. Some pairs share one path: the two scene apply
 * constants, the two scene finish constants and the two call info constants. Either member of such
 * a pair reaches the same endpoint.
 */
package me.torrenor.mobilecg.constant;

/**
 * 所有的HTTP请求uri
 */
public class HttpUrls {
    //****************************H5g部分***************************

    // 上报崩溃
    public static final String CRASH_UPLOAD_NATIVE = "http://crash.app-host.example/upload_t";


    //******************************业务部分***************************

    // 获取可用服务器列表
    public static final String URL_AVAILABLE_SERVER = "/api/server/addr";

    /**
     * Login goes to the device bind path, so a change here redirects login requests without
     * touching URL_REGISTER.
     */
    public static final String URL_LOGIN = "/api/user/bind/device";

    public static final String URL_COUNTRY_CODE = "/api/user/country_code";

    // 验证手机号是否存在
    public static final String URL_MOBILE_IS_EXIST = "/api/user/exist";

    // 注册
    public static final String URL_REGISTER = "/api/user/register";

    public static final String URL_FRIEND_ACCEPT = "/api/friend/accept";

    /**
     * Query, remove, exit, invite, create and update for groups all sit under /api/group/.
     */
    public static final String URL_GROUP_QUERY = "/api/group/get";

    // 群组踢人
    public static final String URL_GROUP_REMOVE = "/api/group/remove";

    // 退出群
    public static final String URL_GROUP_EXIT = "/api/group/exit";

    // 邀请入群
    public static final String URL_GROUP_INVITE = "/api/group/invite";

    // 联系人列表
    public static final String URL_CONTACTS = "/api/contacts";

    public static final String URL_GROUP_CREATE = "/api/group/create";

    public static final String URL_GROUP_UPDATE = "/api/group/update";

    /**
     * /api/group/audit is a prefix of the URL_GROUP_APPLY_APPROVE path, but the two are different
     * paths.
     */
    public static final String URL_GROUP_APPROVE = "/api/group/audit";
    public static final String URL_APPLY_JOIN_GROUP = "/api/group/apply";
    public static final String URL_GROUP_APPLY_APPROVE = "/api/group/audit/apply";


    /**
     * URL_CONTACT_FIND is the bare /api/user path, which several other user paths here extend.
     */
    public static final String URL_CONTACT_FIND = "/api/user";
    public static final String URL_CONTACT_NAME = "/api/contact/name";
    /**
     * It has the same text as URL_GET_GROUP_VIDEO_INFO at the end of the class, so both constants
     * name one endpoint.
     */
    public static final String URL_GET_CURRENT_GROUP_VIDEO_INFO = "/api/mcu/call/info";
    public static final String URL_CONTACT_ADD = "/api/contact/add";

    public static final String URL_GET_SETTING_CONFIG = "/api/attach/client/setting";
    public static final String URL_GET_MEDIA_CONFIG = "/api/attach/model/setting";
    public static final String URL_UPLOAD_FILE = "/api/file/upload";
    /**
     * The multipart block upload and its abort path, URL_CANCEL_UPLOAD_BLOCK, share the
     * /api/file/multipart/ prefix.
     */
    public static final String URL_UPLOAD_BLOCK = "/api/file/multipart/upload";
    public static final String URL_GET_IMAGE_UPLOADED = "/api/file/exist";
    public static final String URL_CANCEL_UPLOAD_BLOCK = "/api/file/multipart/abortUpload";

    public static final String URL_MESSAGE_OFFLINE = "/api/user/message/msg_snap";

    /**
     * Live start and stop sit under /api/mcu/chatroom/live/, as does URL_GET_RTMP_SERVER.
     */
    public static final String URL_CREATE_LIVE_VIDEO = "/api/mcu/chatroom/live/start";

    public static final String URL_STOP_LIVE = "/api/mcu/chatroom/live/stop";


    // 多人聊天室
    public static final String URL_CREATE_CHAT_ROOM = "/api/mcu/chatroom/create";

    public static final String URL_START_LINE_MECRIO = "/api/mcu/chatroom/linkmic/start";
    public static final String URL_STOP_ONE_LINE = "/api/mcu/chatroom/linkmic/stop";
    public static final String URL_GET_LIVE_VIDEOS = "/api/mcu/chatroom/list";
    public static final String URL_GET_CHAT_ROOM = "/api/mcu/chatroom/get";
    public static final String URL_GET_RTMP_SERVER = "/api/mcu/chatroom/live/rtmp";

    public static final String URL_TOKEN_UPDATE = "/api/device/token";

    // 获取美化数据
    public static final String URL_GET_BEAUTY_SETUP = "/api/beauty/region/{country}";

    // 更改地区国际化
    public static final String URL_POST_UPDATE_LOCALE = "/api/user/updatelocale";

    // 获取设备透传信息
    public static final String URL_GET_DEVICE_TRAVERSING = "/api/traversing/device";

    // 更新会话信息
    public static final String URL_CONVERSATION_ADD = "/api/user/conversation/add";

    /**
     * Conversation add and remove share the /api/user/conversation/ prefix.
     */
    public static final String URL_CONVERSATION_REMOVE = "/api/user/conversation/remove";

    // 申请视频群组通话
    public static final String URL_APPLY_VIDEO_GROUP_CALL = "/api/mcu/call/apply";

    // 申请视频场景
    public static final String URL_APPLY_GROUP_VIDEO_SCENE = "/api/mcu/call/scene/apply";

    // 申请视频场景
    public static final String URL_APPLY_VIDEO_SCENE = "/api/mcu/call/scene/apply";

    // 停止视频场景
    public static final String URL_STOP_GROUP_VIDEO_SCENE = "/api/mcu/call/scene/finish";

    // 停止视频场景
    public static final String URL_STOP_VIDEO_SCENE = "/api/mcu/call/scene/finish";

    // 回复群视频发言申请
    public static final String URL_REPLY_GROUP_VIDEO_SPEAK_APPLY = "/api/mcu/call/audit";

    // 发言人变更
    public static final String URL_CHANGE_CONTACT_ROLE = "/api/mcu/call/role/change";

    //群视频通话保活
    public static final String URL_GROUP_VIDEO_KEEP_ALIVE = "/api/mcu/call/heartbeat";


    //获取当前群通话场次信息
    public static final String URL_GET_GROUP_VIDEO_INFO = "/api/mcu/call/info";


}
