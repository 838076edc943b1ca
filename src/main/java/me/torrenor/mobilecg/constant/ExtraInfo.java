/*
 * Defines the string keys for putting values into, and reading them from, Android Intent extras
 * when one screen starts another. A value is found only when the reader uses exactly the same key
 * text as the writer, so both sides should go through these constants. Some constant names do not
 * match their key text, and several keys look alike but are different strings. This matters
 * wherever a key is typed as a literal.
 */
package me.torrenor.mobilecg.constant;

/**
 * 所有可以从Intent中获取到的参数常量
 * 这里面的值应该尽量按照业务来命名
 */
public class ExtraInfo {
    /**
     * A boolean extra that was never put reads as the default the reader passes in, so leaving
     * this key out gives whatever default the receiving screen chooses.
     */
    public final static String SHOW_ALL_WHEN_SEARCH_IS_EMPTY = "show_all_when_search_is_empty";


    public final static String RIGHT_ICON_CLICK = "right_icon_click";
    public final static String VIDEO_PAUSE = "video_pause";
    public final static String NEW_CONTACT_NUMBER = "new_contact_number";
    public final static String IS_FROM_CAMERA = "is_from_camera";
    public final static String GROUP_LIST = "group_list";
    /**
     * FROM, COME_FROM, FROM_ENTITY, FROM_FRAGMENT and START_FROM are five separate keys, so a
     * value put under one is not found under another.
     */
    public final static String FROM = "from";
    public final static String GROUP_DESP = "group_desp";
    public final static String NEED_RECONNECT = "need_reconnect";
    public final static String IS_NEED_RESTART_APP = "is_need_restart_app";


    /**
     * CHAT_TYPE and TYPE are different keys, chat_type and type.
     */
    public final static String CHAT_TYPE = "chat_type"; // 聊天的类型
    public final static String PROGRESS = "progress";
    public final static String RESEND_INTERVAL = "resend_interval";
    public final static String IS_FILE_DELETE = "is_file_delete";
    public final static String COUNT = "count";
    public final static String IMAGE_W = "image_w";
    public final static String IMAGE_H = "image_h";

    public final static String FILE_STATUS = "file_status";

    /**
     * MSG_UUID, MESSAGE_UUID and UUID are three separate keys, with texts msg_uuid, message.uuid
     * and uuid.
     */
    public final static String MSG_UUID = "msg_uuid";

    public final static String NEED_SELECTED_PREVIEW = "need_selected_preview";

    /**
     * POSITION, OFFSET and TAB_INDEX are separate keys, so a value put under one cannot be read
     * under another.
     */
    public final static String POSITION = "position";
    public final static String STATUS = "status";

    public final static String TITLE = "title";

    public final static String ACTION_TEXT = "action_text";

    public final static String MESSAGE = "message";

    public final static String EXTRA = "extra";
    public final static String DESC = "desc";
    /**
     * SESSION_UUID is its own key, separate from the message keys and the plain uuid key.
     */
    public final static String SESSION_UUID = "session_uuid";
    public final static String FILE_PATH = "file_path";
    public final static String PIC_URL = "pic_url";
    public final static String RESET_CLOCK = "reset_clock";

    public final static String IS_LOADING = "is_loading";
    /**
     * The key text drops the is_from_ and is_ prefixes of the names: switch_account here, then
     * mobile_modify and register below.
     */
    public final static String IS_FROM_SWITCH = "switch_account";
    public final static String IS_FROM_MOBILE_MODIFY = "mobile_modify";
    public final static String IS_REGISTER = "register";
    public final static String IS_NEW = "is_new";
    public final static String WEBVIEW_URL = "webview_url";
    public final static String WEBVIEW_TITLE = "webview_title";
    public final static String COUNTRY_CODE = "country_code";
    public final static String VERIFY_CODE = "verify_code";
    public final static String QRCODE = "qrcode";
    public final static String HTTP_ID = "http_id";
    public final static String PHONE =  "phone";
    public final static String LON = "lon";
    public final static String LAT = "lat";
    public final static String IS_NOT_ALL_GROUP = "is_not_all_group";
    /**
     * GROUP_ID, GROUP and GROUP_NAME are distinct keys, so a reader must use the one the sender
     * used.
     */
    public final static String GROUP_ID =  "group_id";

    /**
     * ALREADY_SELECTED_CONTACTS and SELECTED_CONTACTS are different keys,
     * already_selected_contacts and selected_contacts.
     */
    public final static String ALREADY_SELECTED_CONTACTS = "already_selected_contacts";

    // 添加微信好友相关的Extra
    public final static String URL = "url";
    public final static String IS_FRIEND_CIRCLE = "is_friend_circle";
    public final static String IS_TWEET = "is_tweet";
    public final static String THUMB = "thumb";
    public final static String VALUE = "value";
    public final static String OS_VERSION = "os_version";

    /**
     * DUDU_CONTACT, DUDU_CONTACTS and DUDU_CONTACTS_LIST are three distinct keys; the last one
     * uses the text duducontact_list.
     */
    public final static String DUDU_CONTACT = "dudu_contact";
    public final static String DUDU_CONTACTS = "dudu_contacts";

    /**
     * The key text is nickname with no underscore, unlike the constant name.
     */
    public final static String NICK_NAME = "nickname";
    public final static String FROM_ENTITY = "from_entity";

    // 编辑图片相关extra
    public final static String IS_SHOW_SLIDE_BAR = "is_show_slide_bar";
    public final static String IS_VIDEO = "is_video";
    public final static String VIEW_XY = "view_xy";
    public final static String IS_SPEED_LOW = "is_speed_low";
    public final static String CAPTURE_PHOTO = "capture_photo";

    public final static String CONTACT_RIGHT_ICON = "contact_right_icon";
    public final static String CONTACT_LIST_TYPE = "contact_list_type";
    public final static String IS_MAIN_LIST = "is_main_list";
    public final static String TAB_INDEX = "tab_index";
    public final static String GAME_ID = "game_id";
    public final static String BUBBLE_GAME_UUID = "bubble_game_uuid";
    /**
     * The key text is camelCase startFrom, unlike the snake_case used by most keys here.
     */
    public final static String START_FROM = "startFrom";
    /**
     * The key text is description, not device_id, so a literal built from the constant's name
     * would miss this value.
     */
    public final static String DEVICE_ID = "description";
    public final static String ADDRESS = "address";
    public final static String MANUFACTURE = "manufacture";

    /**
     * MESSAGE_UUID, COSTUME_ANIMATOR and CALL_STATUS use a dot rather than an underscore in their
     * key text.
     */
    public final static String MESSAGE_UUID = "message.uuid";

    public final static String IS_QZONE = "is_qzone";

    public final static String DIALOG_CONTENT = "dialog_content";
    public final static String DIALOG_TYPE = "dialog_type";

    public final static String COUNTRY_ABB = "country_abb";
    public final static String COUNTRY_ID = "country_id";
    public final static String COME_FROM= "come_from";
    public final static String COUNTRY = "country";

    public final static String COSTUME_ANIMATOR = "costume.animator";
    public final static String COSTUME_STATUS = "costume_status";
    public final static String COSTUME_IN_USE = "costume_in_use";
    public final static String IS_MINE = "is_mine";

    /**
     * CALL_STATUS and STATUS are different keys, call.status and status.
     */
    public final static String CALL_STATUS = "call.status";
    public final static String IS_INCOMMING = "is_incomming";

    public final static String OFFSET = "offset";

    public final static String DUDU_CONTACTS_LIST = "duducontact_list";

    public final static String ALL_PATH = "all_path";

    public final static String IS_HEART_BEAT = "is_heart_beat";

    public final static String GENDER = "gender";

    // pic url
    public final static String PIC_PATH = "pic_path";
    /**
     * PIC_PATH and PIC_TEMP_PATH are separate from FILE_PATH, PIC_URL and ALL_PATH, giving five
     * distinct keys for paths and addresses.
     */
    public final static String PIC_TEMP_PATH = "pic_temp_path";

    public final static String IS_MULTI = "is_multi";

    // 浮窗点击
    public final static String CLICK_FLOAT_VIDEO = "click_float_video";

    /**
     * LIVE_SHOW_ROOM_ID uses roomId, while ROOM_ID below uses room_id, so neither key can read a
     * value put under the other.
     */
    public final static String LIVE_SHOW_ROOM_ID = "roomId";
    public final static String LIVE_SHOW_ROLE = "role";
    public final static String LIVE_ORIENTATION = "orientation";

    public final static String GAME_MODE = "game_mode";

    public final static String SHOW_GROUP_TAB = "show_group_tab";

    public final static String IS_GAME_START = "is_game_start";

    public final static String IS_EXCLUDE_SELF = "is_exclude_self";
    public final static String IS_SUCC = "is_succ";

    public final static String SEARCH_INCLUDE_GROUP = "search_include_group";

    public final static String GAME_MSG_RECORD = "game_msg_record";

    // 开始直播对应的参数
    public final static String LIVE_DURATION_TIME = "live_duration_time";
    public final static String IS_SHOW_SELECT_ORDER = "is_show_select_order";
    public final static String LIVE_SOUND_VOLUME = "live_sound_volume";

    public final static String IS_STRANGER = "is_stranger";

    /**
     * ROOM_ID puts static before final, the reverse of most keys here; modifier order has no
     * effect in Java.
     */
    public static final String ROOM_ID = "room_id";

    public final static String GROUP_VIDEO_INFO = "group_video_info";


    public final static String GROUP_CONTACT = "group_contact";
    public final static String CONTACT_SHOW_RECENT = "conact_show_recent";

    public final static String IS_PLAYING = "is_playing";

    public final static String ADD_NEW_CONTACT = "add_new_contact";

    public final static String MAX_LENGTH = "max_length";

    public final static String RIGHT_BTN_TITLE = "right_btn_title";

    public final static String IS_GROUP = "is_group";

    public final static String NEED_CAMERA = "need_camera";

    public final static String IS_MESSENGER = "is_messenger";

    public final static String FORCE_CLEAR_CHAT_MESSAGE = "force_clear_chat_message";
    public final static String IS_CHECK = "is_check";

    public final static String IS_ONLY_SELECT_ONE = "is_only_select_one";

    public static final String SHARE_MORE_DATA = "share_more_data";
    public static final String PAGE_TYPE = "page_type";
    public static final String GROUP_OWNER = "group_owner";
    public static final String SELECTED_CONTACTS = "selected_contacts";
    public static final String INVITE_FRIEND = "invite_friend";
    public static final String SELECT_CONTACTS_TITLE = "select_contacts_title";
    public static final String GROUP_NAME = "group_name";
    public static final String ALLOW_START_IN_LIVE = "allow_start_in_live";
    public static final String GROUP_CALL_COMMAND_TYPE = "group_call_command_type";
    /**
     * The key text is just seq, not a form of the constant name, so searching for the name will
     * not find it.
     */
    public final static String CONTACT_SEQUENCE_IN_GROUP = "seq"; // 联系人在群里的排序

    public static final String NEED_DIALOG = "need_dialog";
    public static final String MASTER = "master";
    public static final String IS_ALL_CONTACTS = "is_all_contacts";
    public static final String IS_EXCLUDE_SECRETARY = "is_exclude_secretary";

    public final static String UUID = "uuid";

    public final static String NEED_SCROLL = "need_scroll";

    public final static String CLOSE = "close";

    public final static String TYPE = "type";

    public static final String IS_AT_CONTACTS = "is_at_contacts";
    public static final String IMAGE_PICK_MULTI = "image_pick_multi";
    public static final String MAX_IMAGE_NUMBER = "max_image_number";

    public static final String FROM_LOCAL_LIST = "from_local_list";
    public static final String FROM_THIRD = "from_third";
    public final static String GROUP_CALL_IS_JOIN = "group_call_is_join";

    public static final String FRONT_CAMERA = "front_camera";
    /**
     * CONVERSATION_ID and SESSION_UUID are separate keys, conversation_id and session_uuid.
     */
    public static final String CONVERSATION_ID = "conversation_id";

    public static final String GROUP_VIDEO_CONTACT_ROLE = "group_video_contact_role";

    public static final String OPEN_VIDEO_RECORD = "open_video_record";

    public static final String CALL_INFO = "call_info";
    public static final String FROM_FRAGMENT = "from_fragment";
    public static final String GAME_INFO = "game_info";
    public static final String GROUP = "group";
    public static final String IS_FROM_ALIAS = "is_from_alias";
    public static final String IS_FROM_BLACK_LIST = "is_from_black_list";
    /**
     * The key text shortens button to btn: need_right_btn.
     */
    public static final String NEED_RIGHT_BUTTON = "need_right_btn";
    public static final String PREVIEW_TYPE = "preview_type";
}
