package me.torrenor.mobilecg.sdk;

import android.content.Context;

import java.util.List;

import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.database.entity.DuduConversation;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.JoinGenericMessage;
import me.torrenor.mobilecg.database.entity.LineHangupGenericMessage;
import me.torrenor.mobilecg.database.entity.LineResponseGenericMessage;
import me.torrenor.mobilecg.database.entity.PraiseGenericMessage;
import me.torrenor.mobilecg.database.entity.RequestGuestGenericMessage;
import me.torrenor.mobilecg.database.entity.TextGenericMessage;
import me.torrenor.mobilecg.handler.interfaces.VoipComplete;
import me.torrenor.mobilecg.listener.GroupVideoMemberChangeListener;
import me.torrenor.mobilecg.model.CallInfo;
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.model.UserDefineMsgData;
import me.torrenor.mobilecg.net.protocol.GroupResult;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.util.notifyhandler.NotifyMessageHandler;

import org.json.JSONObject;

/**
 * CGSDK Java 接口定义
 */
public interface CGSDKClient {


  /**
   * 初始化UI,确保在提供界面之前调用此方法
   *
   * @param context
   * @param appKey
   */
  public abstract void initialize(Context context, String appKey);

  /**
   * 获取SDK版本
   */
  public abstract String getSdkVersion();

  public abstract void handleLoginFromThirdPartener(String userId, String userName,
                                                    String userSig, String userAvatar);

  /**
   * 退出登录
   */
  public abstract void logout();

  /**
   * 开始消息服务
   *
   */
  public abstract void startMessageService();

  /**
   * 更新推送token
   *
   * @param token
   * @param provider 推送服务提供商
   */
  public abstract void onToken(String token, String provider);

  /**
   * 收到推送消息payload
   *
   * @param payload
   */
  public abstract void onPushMessage(String payload);

  /**
   * 配置通知栏显示
   *
   * @param type
   * @param show
   */
  public abstract void pushConfig(String type, boolean show);

  /**
   * 配置小米推送
   *
   * @param appId
   * @param appKey
   */
  public abstract void configXiaomiPush(String appId, String appKey);

  /**
   * 停止心跳闹钟
   */
  public abstract void stopHeartBeatAlarm();

  /**
   * 暂停播放本地音乐
   */
  public abstract void stopPlayMusic();

  /**
   * 播放音乐
   *
   * @param musicId
   */
  public abstract void playMusic(int musicId);

  /**
   * 设置铃声,参考playMusic
   *
   * @param musicType
   * @param musicId
   */
  public abstract void setRingtone(int musicType, int musicId);

  /**
   * 直播关闭.
   */
  public abstract void liveClosed();

  /**
   * 直播关闭.
   */
  public abstract void closeLiveShow();

  /**
   * 播放直播.
   *
   * @param callId
   */
  public abstract void playLiveShow(String callId);

  /**
   * The live-show methods below take no channel or call id.
   */
  public abstract void sendLiveShowTextMessage(String content);

  public abstract void sendLiveShowPraiseMessage();

  public abstract void requestLiveShowLineMic();

  public abstract void acceptLiveShowLineMicRequest(String targetUserId);

  public abstract void rejectLiveShowLineMicRequest(String targetUserId);

  public abstract void exitLiveShowLineMic();

  /**
   * Takes a plain string. sendLiveCustomMessage below takes a JSONObject instead.
   */
  public abstract void sendLiveShowCustomizedMessage(String message);

  public abstract void sendLiveCustomMessage(JSONObject message);

  /**
   * 发起音视频通话.
   *
   * @param callId
   * @param token
   */
  public abstract void call(String callId, String token);

  /**
   * 切换闪光灯.
   *
   * @param enableFlash 是否开启.
   */
  public abstract void cameraOpenClose(boolean enableFlash);

  /**
   * 摄像头旋转180度.
   */
  public abstract void rotateCamera();

  /**
   * 打开摄像头
   */
  public abstract void openCamera(boolean openFlash);

  /**
   * 关闭摄像头
   *
   * @param closeListener
   */
  public abstract void closeCamera(VoipComplete closeListener);

  /**
   * 切换滤镜
   *
   * @param index
   */
  public abstract void switchCameraFilter(int index);

  /**
   * 切换扬声器.
   *
   * @param enableLoudSpeaker 是否启用扬声器.
   */
  public abstract void switchSpeaker(boolean enableLoudSpeaker);

  /**
   * 静音对方.
   *
   * @param mute_ 是否静音.
   */
  public abstract void speakerMute(boolean mute_);

  /**
   * 静音自己.
   *
   * @param mute_ 是否静音.
   */
  public abstract void microphoneMute(boolean mute_);

  /**
   * 挂断电话.
   */
  public abstract void hangup();

  /**
   * 拒绝来电.
   */
  public abstract void rejectCall();

  /**
   * 接听来电.
   */
  public abstract void acceptCall(String callId);


  /**
   * 设置用户界面生成接口.
   *
   * @param uiLogicImpl
   */
  public abstract void setUiLogicHandler(UILogicHandler uiLogicImpl);

  /**
   * 设置聊天内容生成相关资源等接口实现
   * 1. 聊天界面表情资源
   * 2. 聊天界面"+"号展开的功能集合(照片选择,拍照,群组通话入口)
   * 3. 聊天界面四大内容气泡
   * ...
   * @param implement
   */
  public abstract void setChatViewHolderHandler(ChatViewHolderHandler implement);


  /**
   * 设置自定义的FileUploadHandler实现类，文件上传统一用着个FileUploadHandler来实现
   * @param implement
   */
  public abstract void setFileUploadHandler(FileUploadHandler implement);

  /**
   * 设置自定义的EmoticonHandler类, 所有表情相关的处理参照这个Handler
   * @param implement
   */
  public abstract void setEmoticonHandler(EmoticonHandler implement);

  public abstract void setContactSelectHandler(ContactSelectHandler implement);

  public abstract void setChatFilter(ChatFilter chatFilter);

  public abstract void setFunctionMenuHandler(FunctionMenuHandler functionMenuHandler);

  /**
   * 设置日志过滤
   *
   * @param method
   */
  public abstract void setLogFilter(String method);

  /**
   * 更改视频通话、视频直播对应的UI实现
   * @param impl
   */
  public abstract void setLiveShowUILogicHandler(LiveShowUILogicHandler impl);

  /**
   * 设置呼叫消息发送状态监听
   * @param listener
   */
  public abstract void addMessageSendListener(MessageSendListener listener);

  /**
   * 删除呼叫消息发送状态监听
   * @param listener
   */
  public abstract void removeMessageSendListener(MessageSendListener listener);

  /**
   * 设置群聊的界面布局 id
   * @param resId
   */
  public abstract void setGroupChatViewLayoutResId(int resId);

  /**
   * 设置单聊的界面布局 id
   * @param resId
   */
  public abstract void setSingleChatViewLayoutResId(int resId);

  /**
   * 为指定消息类型添加IPC处理类
   * @param messageType
   * @param impl
   */
  public abstract void addMessageIPCHandler(int messageType, Class<? extends IMessageIpcHandler> impl);

  /**
   * 设置消息系统消息侦听.
   *
   * @param listener
   */
  public abstract void addSystemListener(SystemListener listener);
  /**
   * Counterpart of addSystemListener.
   */
  public abstract void removeSystemListener(SystemListener listener);

  /**
   * 来电消息回调接口.
   *
   */
  public abstract void setCallListener(CallListener _instance);

  /**
   * 设置群视频回调接口.
   *
   */
  public abstract void setGroupVideoListener(GroupVideoListener callListener);

  public abstract void addGroupVideoMemberChangeListener(GroupVideoMemberChangeListener listener);

  /**
   * Counterpart of addGroupVideoMemberChangeListener.
   */
  public abstract void removeGroupVideoMemberChangeListener(GroupVideoMemberChangeListener listener);

  /**
   * 直播消息回调接口.
   *
   */
  public abstract void setLiveShowListener(LiveShowListener listener);

  /**
   * 自动方向配置
   * @param enabled
   */
  public abstract void setAutoOrientation(boolean enabled);

  /**
   * 添加消息回调接口
   */
  public abstract void addMessageListener(MessageListener listener);

  /**
   * Counterpart of addMessageListener.
   */
  public abstract void removeMessageListener(MessageListener messageListener);

  /**
   * 聊天界面单击事件时候的监听回调
   * @param listener
   */
  public abstract void addChatViewEventListener(ChatViewEventListener listener);

  /**
   * 聊天界面单击事件时候的监听回调
   * @param listener
   */
  public abstract void removeChatViewEventListener(ChatViewEventListener listener);

  /**
   * 添加通知消息处理器.
   *
   * @param filterTag
   * @param handler
   */
  public abstract void addNotifyMessageHandler(String filterTag, NotifyMessageHandler handler);

  public abstract void setPushConfigName(String name);

  /**
   * 获取会话列表中所有会话
   *
   * @return List<DuduConversation> 所有会话
   */
  public List<DuduConversation> getConversations();

  /**
   * 获取指定会话.
   *
   * @param conversationId 双人聊天为对方用户号,群聊为groupId
   * @return 会话对象 {@link DuduConversation}
   */
  public DuduConversation getConversation(String conversationId);

  /**
   * 获取某会话中某条历史消息
   *
   * @param conversationId 双人聊天为对方用户号,群聊为groupId
   * @param start
   * @param count
   */
  public List<DuduMessage> getMessages(String conversationId, long start, long count);

  /**
   * 清空指定会话,会删除此会话的所有消息
   *
   * @param conversationId 双人聊天为对方用户号,群聊为groupId
   */
  public void clearConversation(String conversationId);

  /**
   * 发送文字消息
   *
   * @param toId 接受文字消息方的用户号
   * @param content 文字消息内容
   * @param isGroup 是否群聊
   */
  public void sendTextMessage(String toId, String content, boolean isGroup);

  /**
   * 发送图片消息
   *
   * @param toId 接受图片消息方的用户号
   * @param path 图片存放路径
   * @param isGroup 是否群聊
   */
  public void sendImageMessage(String toId, String path, boolean isGroup);

  /**
   * 发送语音消息
   *
   * @param toId 接受语音消息方的用户号
   * @param path 语音文件存放路径
   * @param isGroup 是否群聊
   * @param type 语音消息类型
   */
  public void sendAudioMessage(String toId, String path, boolean isGroup, int type);

  /**
   * 发送自定义消息
   *
   * @param toId 接受自定义消息方的用户号
   * @param type 自定义消息类型
   * @param data 自定义消息内容
   * @param isGroup  是否群聊
   */
  public void sendMessage(String toId, int type, UserDefineMsgData data, boolean isGroup);


  /**
   * 给多人，群发送消息
   *
   * @param mDuid 多人用户号
   * @param gid 多个群号
   * @param message
   */
  public abstract boolean batchSendMessage(String[] mDuid, String[] gid, DuduMessage message);

  /**
   * 发起视频通话
   *
   * @param mDuid 对方用户号
   */
  public void startVideoCall(String mDuid);


  /**
   * 给指定Gid 发送gif消息
   *
   * @param Gid
   * @param GifPath:gif本地存储路径, extension:扩展名
   */
  public abstract void sendGifMessage(String Gid, String GifPath, String extension, boolean isGroup);


  /**
   * 获取服务器端地区
   */
  public abstract Region getRegion();


  /**
   * 设置服务器地区
   *
   * @param region
   */
  public abstract void setRegion(Region region);


  /**
   * 日志设置.
   *
   * @param isLog
   * @param isDebug
   * @param isLogConsole
   */
  public abstract void logSetting(boolean isLog, boolean isDebug, boolean isLogConsole);

  /**
   * 重新渲染对方视频
   */
  public abstract void reRenderPeerVideo();

  /**
   * FunctionConfig is declared inside this interface. Its field defaults are below.
   */
  public abstract void setFunctionConfig(FunctionConfig functionConfig);
  public abstract FunctionConfig getFunctionConfig();

  /**
   * A nested enum is implicitly static. ordinal() follows declaration order, so inserting or
   * reordering constants shifts the ordinal of every later constant.
   */
  enum CallEvent {
    /**
     * 呼叫中
     */
    CALLING,
    /**
     * 来电
     */
    INCOMING,
    /**
     * 来电响应呼叫挂掉
     */
    CALL_HANGUP,
    /**
     * 电话接通
     */
    CALL_ACCEPTED,
    /**
     * 来电响应对方挂掉
     */
    INCOMING_HANGUP,
    /**
     * 通过呼叫-响应接通的通话
     */
    LIVING,
    CALL_BUSY,
    LIVING_HANGUP,
    /**
     * 拒绝来电
     */
    INCOMING_REJECT,
    INCOMING_ACCEPT,
    CALL_CANCEL, LIVING_USER_HANGUP, PEER_SILENCE, BAD_CONNECTION,CONNECTION_RECOVERED, NETWORK_2G,
    /**
     * 对方已收听
     */
    PEER_PICKUP,
    /**
     * 对方离开
     */
    PEER_PICKUP_LEAVE,
    /**
     * 我收听回来
     */
    I_PICKUP,
    /**
     * 我离开
     */
    I_PICKUP_LEAVE, PEER_CAMERA_OPEN,
    /**
     * 对方关闭摄像头
     */
    PEER_CAMERA_CLOSE,
    /**
     * 有系统电话打入
     */
    SYSTEM_CALL_IN,
    /**
     * 系统电话挂掉
     */
    SYSTEM_CALL_END,
    /**
     * 对方切屏
     */
    PEER_PAUSE,
    /**
     * 对方切屏回来
     */
    PEER_RESUME,
    /**
     * 收到消息推送
     */
    CALL_PUSH,
    /**
     * 对方没有接听电话
     */
    MISSED_CALL,
    /** 网速太低 */
    SPEED_LOW,
    /** 网速下降 */
    SPEED_DOWN
  }

  /**
   * final on these parameters does not bind implementations, which may declare them without it.
   */
  public static interface MessageSendListener {

    /**
     * 消息发送开始回调
     *
     * @param msg
     */
    public void onMessageSendStart(final DuduMessage msg);

    /**
     * 文件上传开始
     *
     * @param msg
     */
    public void onMessageUploadStart(final DuduMessage msg);

    /**
     * 消息发送成功
     *
     * @param msg
     */
    public void onMessageSendSuccess(final DuduMessage msg);

    /**
     * 消息发送失败
     *
     * @param msg
     */
    public void onMessageSendFail(final DuduMessage msg);
  }

  public static interface SystemListener {
    /**
     *  被踢下线.
     * @param operateByServer 是否由服务器操作.
     */
    public void onKickOff(boolean operateByServer);

    /**
     *  消息服务登录失败.
     * @param errorCode
     */
    public void onMessageServiceLoginFailed(int errorCode);

    /**
     *  消息服务登录成功.
     */
    public void onMessageServiceLoginSuccess();

    /**
     * 消息服务网络断开
     */
    public void onMessageServiceNetDisconnected();

    /**
     * 消息服务网络连接成功
     */
    public void onMessageServiceNetConnected();
  }

  /**
   * Registered through setCallListener, which takes a single listener, not an add/remove pair.
   */
  public static interface CallListener {

    /**
     * 来电事件发生通知
     * @param event 事件类型
     * @param myInfo 自己信息
     * @param peerInfo 对方信息
     * @param callId
     * @param reason
     */
    public abstract void onCallEvent(CallEvent event, CallInfo myInfo, CallInfo peerInfo, String callId, String reason);
    /**
     * 通话时间回调
     *
     * @param liveTime 获取通话时间(秒)
     */
    public abstract void onLiveTime(long liveTime);

  }

  /**
   * Likewise set through setGroupVideoListener. Member changes go through the separate
   * GroupVideoMemberChangeListener add/remove pair.
   */
  public static interface GroupVideoListener {

    void onGroupVideoEvent(GroupVideoEvent event, String groupVideoId, GroupVideoResult result);

    void onReceiveGroupVideoJoinApply(String groupVideoId, String dudiId, String phone, long joinTime);

    void onGroupVideoJoinApplyApproved(GroupVideoResult result);

    void onVideoInfoUpdate(String groupId, GroupVideoResult result, List<MemberInfo> memberInfoList);

  }

  /**
   * The same ordinal rule as for CallEvent applies here.
   */
  enum GroupVideoEvent {
    /**
     * 群视频创建等待返回
     */
    CREATING,

    /**
     * 群视频创建成功
     */
    CREATE_SUCCESS,

    /**
     * 群视频创建失败
     */
    CREATE_FAIL,

    /**
     * 正在连接
     */
    CONNECTING,
    /**
     * 连接失败
     */
    CONNECT_FAIL,
    /**
     * 正在通话中
     */
    LIVING,
    /**
     * 当前网络环境不支持群视频
     */
    LIVING_NETWORK_2G,

    /**
     * 加入群视频
     */
    JOINING,

    /**
     * 加入群视频成功
     */
    JOIN_SUCCESS,

    /**
     * 加入群视频失败
     */
    JOIN_FAIL,

    /**
     * 旁听群视频
     */
    WATCHING,

    /**
     * 旁听群视频成功
     */
    WATCH_SUCCESS,

    /**
     * 旁听群视频失败
     */
    WATCH_FAIL,

    /**
     * 连接过程中挂断
     */
    HUNG_UP_FROM_CONNECTING,

    /**
     * 通话过程中挂断
     */
    HUNG_UP_FROM_LIVING,

    /**
     * 挂断
     */
    HANG_UP,

    /**
     * 本地媒体数据已发出
     */
    LOCAL_MEDIA_SEND_STARTED,

    /**
     * 系统录像开始
     */
    SYSTEM_VIDEO_CREATED,

    /**
     * 系统录像结束
     */
    SYSTEM_VIDEO_FINISHED;

    /**
     * Each constant is one shared instance. setCode therefore changes what every later getCode on
     * that constant returns, program-wide, until it is set again. All constants start at 2000.
     */
    int code = 2000;

    public int getCode() {
      return code;
    }

    public void setCode(int num) {
      this.code = num;
    }
  }

  ;

  /**
   * Added with addMessageListener and removed with removeMessageListener.
   */
  public static interface MessageListener {
    public abstract void onReceiveOfflineMsgs(DuduMessage[] msgs);

    public abstract void onReceiveMsg(final DuduMessage msg);

    public abstract void onLiveCustomMessage(JSONObject dataObj);

    public abstract void onCallMessage(DuduMessage message);

    public abstract void onMessageDeleted(DuduMessage msg, boolean isResendRequest, DuduMessage newLastMsg);

    public abstract void forwardMsg(DuduMessage msg);
  }

  /**
   * 消息过滤器
   */
  public static interface ChatFilter {
    /**
     * Set with setChatFilter. CGSDKInternal declares a method with the same signature.
     */
    boolean hasFilterWords(String msg);
  }

  /**
   * 直播消息回调接口.
   */
  public static interface LiveShowListener {
    /**
     * Every callback here except onLiveShowCreateFail receives serverId alongside the message
     * object.
     */
    void onReceiveSomeoneJoinMessage(String serverId, JoinGenericMessage msg);

    void onReceiveTextMessage(String serverId, String text, TextGenericMessage msg) ;

    void onReceivePraiseMessage(String serverId, PraiseGenericMessage msg);

    void onResponseLineMessage(String serverId, LineResponseGenericMessage msg) ;

    void onRequestLineMessage(String serverId, RequestGuestGenericMessage msg) ;

    void onAnchorLineHangupMessage(String serverId, LineHangupGenericMessage msg) ;

    void onGuestLineHangupMessage(String serverId, LineHangupGenericMessage msg) ;

    void onReceiveCustomizedMessage(String serverId, String requestString) ;

    public void onLiveShowCreateFail();

  }

  /**
   * A class declared in an interface is implicitly public and static, so it can be created without
   * a CGSDKClient instance. Both features default to enabled.
   */
  public class FunctionConfig {
    public boolean enableMessageForward = true;
    public boolean enableAudioRecorder = true;
  }

  public abstract void startLiveShow(String channelId);

  /**
   * orientation is limited to the values allowed by the LiveState.Orientation annotation.
   */
  public abstract void startLiveShow(String channelId, @LiveState.Orientation int orientation);


  /**
   * 发起群视频
   *
   * @param dudiId1 用逗号分隔的多个dudiId
   * @param isGroup 是否App内群组
   */
  public abstract GroupResult startGroupVideo(String dudiId1, boolean isGroup);

  public abstract CallState.Status getCallStatus();

  public abstract LiveShowUILogicHandler getLiveShowUILogicHandler();

  public abstract GroupResult joinGroupVideo(String groupId);

  /**
   * 旁听群视频
   *
   * @param groupId
   */
  public abstract void watchGroupVideo(String groupId);

  /**
   * 同意加入群视频的申请
   *
   * @param groupVideoId
   * @param dudiId
   */
  public abstract int approveGroupVideoJoinApply(String groupVideoId, String dudiId);

  public abstract void hangupGroupVideo();

  public abstract void enterMyGroupsPage();

  public abstract void enterSingleChat(String chatId);

  public abstract void enterGroupChat(String chatId);

  /**
   * Returns the result directly rather than through a listener.
   */
  GroupResult getGroupInfoFromServer(String groupId);

  GroupVideoResult getGroupVideoInfoFromServer(String groupVideoId);

  /**
   * 内部方法, 获取当前群ID
   */
  String getCurrentChattingGroupId();

  /**
   * 内部方法，获取当前单聊用户ID
   */
  String getCurrentChattingUserId();

  /**
   * The overload below takes only the task, without desc.
   */
  void addCallTask(Runnable task, String desc);

  void addCallTask(Runnable task);

  void callTaskOver(String reason);

  boolean isMessageServiceNetConnected();
}
