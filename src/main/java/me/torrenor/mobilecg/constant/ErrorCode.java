/*
 * Collects int result codes by area: request outcomes, friend adding, verification codes, groups,
 * device login, network, connection, voice calls and group video. As compile-time constants they
 * can be compared with == or used as switch case labels. Most groups keep to their own number
 * range, such as 5xxx for device login and 12xx for calls.
 */
package me.torrenor.mobilecg.constant;

public class ErrorCode {
    // code的定义: 0: 以与我无关，请求返回是正确的； 100:服务端出现问题

    public static final int OK_ZERO = 0;
    /**
     * OK and OK_ZERO are different numbers, so a test against only one of them treats the other as
     * not successful.
     */
    public static final int OK = 2000;
    public static final int ALREADY_EXIST = 40000; // 该联系人已存在

    public static final int SERVER_ERROR = 100;
    /**
     * GROUP_USER_NOT_EXIST below also holds 4018, so an equality test matches both, and the two
     * cannot be separate case labels in one switch.
     */
    public static final int USER_NOT_EXIST = 4018; // 用户不存在，换一个关键词
    public static final int USER_INFO_OK = 1003;
    public static final int ADD_YOUR_SELF = 110; //不能添加自己为好友
    public static final int ALREADY_YOUR_FRIEND = 111;
    public static final int ADD_SUCCESS = 112;
    public static final int CHANGE_ACCOUNT_ID_FAIL = 4033; // 账号ID不能修改
    public static final int AUTH_CODE_NEED = 4002;
    public static final int AUTO_CODE_WRONG_NUM = 4101; // 验证码达到输错最大次数，请重新获取
    public static final int AUTH_CODE_EXCEED_MAX = 4010; // 今日验证码获取已超上限
    public static final int UPLOAD_AVATAR_FAIL = 4023;
    public static final int AUTO_CODE_SEND_FAIL = 4013; // 验证码发送失败
    public static final int AUTH_CODE_FAIL = 4003; //验证码错误

    //群
    public static final int GROUP_USER_NOT_EXIST = 4018;
    public static final int GROUP_NOT_EXIST = 4019;
    public static final int GROUP_PARAM_INVALID = 4020;
    public static final int GROUP_NO_RIGHT = 4041; // 您不是管理员
    public static final int GROUP_REACH_MAX = 4042;
    public static final int GROUP_ALREADY_IN_GROUP = 4043;
    public static final int GROUP_NOT_SUPPORT = 4044;

    //设备登录状态
    public static final int DEVICE_LOGIN_ERROR = 5001; // 设备登录错误
    public static final int REG_VERIFY_ERROR = 5002; //设备自动登录验证错误
    public static final int FORCE_UPDATE = 5005;

    public static final int SHORT_URL_FAILED = 8005; // 转换长链接失败

    // 网络请求错误码
    public static final int NO_NETWORK = 444; // 无网络

    // 连接过程中的错误code
    public static final int LOGIN_FAILED = 1106; //登录失败
    public static final int LOGIN_TIMEOUT = 1107; // 登录超时
    public static final int LOGIN_KICK_OFF = 1108; // 账号在别处登录

    // 语音聊天错误码
    public static final int CALL_TIMEOUT = 1205;
    public static final int CALL_NOT_CONNECT = 1206;
    public static final int DATA_TIMEOUT = 1208; // 数据传输超时

    //视频群组错误码
    public static final int GROUP_CALL_HAS_EXIST = 4310;
    public static final int GROUP_VIDEO_JOIN_NO_PERMISSION = 4312;
    public static final int NO_GROUP_CALL_NOW = 4311;
    public static final int GROUP_VIDEO_EXCEED_LIMIT = 4513;
    public static final int GROUP_VIDEO_ACTOR_EXCEED_LIMIT = 4514;
    public static final int GROUP_VIDEO_CREATER_HAS_EXIT = 4516;
    public static final int GROUP_VIDEO_NOT_EXIST = 4515;
    public static final int GROUP_REQUEST_HAS_EXIT = 4517;
    public static final int GROUP_FAIL_TO_CHANGE_ROLE = 4512;
    public static final int SCENE_NO_CREATE_RIGHT = 4522;
}
