/*
 * Declares the calls through which one part of the program hands notifications on to receivers.
 * register and unregister take any Object, and every other method carries one kind of notice with
 * the data it needs, such as message arrays, ids, flags or protocol results. Most return nothing,
 * but a few return a boolean, so callers of those can branch on the outcome.
 */
package me.torrenor.mobilecg.handler.interfaces;

import java.util.List;

import me.torrenor.mobilecg.bean.SlideSceneResource;
import me.torrenor.mobilecg.command.SpeakerCommand;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.events.GroupCallCommand;
import me.torrenor.mobilecg.events.GroupDismissEvent;
import me.torrenor.mobilecg.events.SlideSceneInfo;
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;
import me.torrenor.mobilecg.sdk.CGSDKClient;

public interface IEventSender {
    /**
     * Takes a plain Object, so the compiler checks nothing about the receiver passed in.
     */
    void register(Object obj);

    void unregister(Object obj);

    /**
     * Hands over a whole batch as an array together with the isLogin flag, so one call covers many
     * messages.
     */
    void newMessages(DuduMessage[] lstMsgs, boolean isLogin);

    void updateLivingUnRead();

    void messageUpdate();

    void conversationUpdate();

    void sendContactRefreshOneEvent(String userId);

    void sendContactRefreshAllEvent();

    void sendRejectEvent();

    void sendAudioPlayStart();

    void sendAudioPlayStop();

    void sendVideoPlayStart();

    void sendVideoPlayStop();

    void sendGifEmojiPlayEvent(boolean isPlay);

    void sendRecordVideoStart();

    void sendRecordVideoStop();

    void sendRecordAudioStart();

    void sendRecordAudioStop();

    /**
     * Returns a boolean, so the caller gets a result back rather than only firing the notice.
     */
    boolean sendCancelRecordEvent();

    /**
     * Height comes before width here, the reverse of the usual order, so check argument order at
     * call sites.
     */
    void sendChatPreviewSurfaceChange(int screenHeight, int screenWidth);

    boolean sendGroupCallCommand(GroupCallCommand groupCallCommand);

    void sendMessagePanelDismissEvent();

    void sendGroupRefreshEvent(String groupId);

    void sendSceneCreateSuccessEvent();

    void sendStartLiveVideoEvent();

    void sendLivePeerSwitch2VoiceEvent();

    void sendLiveStartEvent();

    void sendLiveStateChangeEvent();

    void sendLiveMyCameraChangeEvent();

    void sendLiveChatPopupMenuEvent();

    void sendSlideSceneInfo(SlideSceneInfo info);

    void sendJoinLiveRoomResult(boolean result);

    void sendConnectionEvent(boolean isRestart);

    void sendSpeaker(SpeakerCommand speaker);

    void sendLivingStartEvent();

    void sendLivingMessageEvent(GenericMessage livingMessage);

    /**
     * Carries the scene id together with an int video status.
     */
    void sendNoLiveVideoEvent(String sceneId, int videoStatus);

    void sendExitWatchLiving(String sceneId);

    void sendBackToDestopEvent();

    void sendLiveStopMessage();

    boolean sendCloseLiveEvent();

    boolean sendAfterCloseLiveEvent();

    void sendNicknameModifyEvent();

    void sendExitLineEvent();

    void sendUserHangupEvent();

    void sendExitOneGroupEvent(String groupId);

    void sendCallEnd(boolean isCallStarted);

    void sendSendMsgFromOutsideEvent(DuduMessage msg, String text, String msgId);

    void sendMsgDeleteEvent(String msgId);

    /**
     * Carries both the message id and the full DuduMessage, along with a long send timestamp.
     */
    void sendMsgStatusChangeEvent(String msgId, long sendTimestamp, DuduMessage msg);

    void sendSendResponseEvent(int code, String msgId);

    void sendGroupMemberUpdateEvent(String groupId);

    void sendGroupInfoUpdateEvent(String groupId);


    void sendLineMicroOvertimeEvent();

    void sendLinePlayerChangeEvent();

    void sendLineVideoStartEvent();

    /**
     * Takes three separate String flags, for voice, video and group, in that order.
     */
    void sendCallEvent(String voiceFlag, String videoFlag, String groupFlag);

    void sendCallStartEvent();

    void sendCallSceneInfoStatus(int status, VideoSceneInfo sceneInfo);

    void sendLivePeerProximityChangeEvent(boolean distanceClose);

    boolean sendCallHangupEvent();

    void sendCameraTakePictureEvent();

    void sendFinishPPTMsgSendPageEvent();

    void sendPPTDanmakumsgEvent(DuduMessage msg);

    void sendPPTMsgSendPageKeyboardShowEvent(int keyboardHeight);

    void sendPPTMsgSendPageKeyboardHideEvent();

    void sendShowTextSendButtonEvent(boolean isShow);

    void sendEnterSingleChatPresentationEvent();

    void sendExitSingleChatPresentationEvent();

    boolean sendSaveUnsendMsgEvent();

    void sendImageShareUploadResult(SlideSceneResource one);

    void sendHideKeyBoardEmojiPanel(boolean isShow);

    void sendOnPPTDanmakuMsgSendPageCloseEvent();

    void sendCloseLiveVideoEvent(int type);

    /**
     * Takes a bare boolean followed by a notice string.
     */
    void sendCallCloseEvent(boolean b, String notificationFinishedNotice);

    void sendDelayCloseLiveVideoEvent();

    boolean sendNotifyChatViewShowVideoRecorderOnEnter();

    boolean sendSwitchToRecordVideoEvent(String receiverId);

    void sendLoadingStatus(boolean isLoading);

    void sendShowUnsentMsgEvent();

    boolean sendLiveHangupEvent();

    /**
     * Mixes a long time with an int server time, so the two values have different widths; isFirst
     * goes along with them.
     */
    void sendLiveDurationTimeEvent(long time, int serverTime, boolean isFirst);

    void sendLiveFirstVideoFrameEvent();

    void createGroupVideoResult(CreateGroupVideoResult createGroupVideoResult);

    void sendOnGroupVideoResult(GroupVideoResult groupVideoResult);

    void sendGroupVideoActorApprovedEvent(GroupVideoResult groupVideoResult);

    void sendHeartBeatStart();

    void sendTcpStatus(boolean isConnected);

    void sendGroupDismissEvent(GroupDismissEvent groupDismissEvent);

    /**
     * Takes five values in fixed order: group id, user id, uuid, an int actor state and a long
     * time.
     */
    void sendGroupVideoActorApplyEvent(String groupId, String userId, String uuid, int actorState, long time);

    void sendOnReadGroupVideoResult(List<MemberInfo> participants);

    /**
     * Uses the GroupVideoEvent type nested in CGSDKClient, and returns a boolean like the other
     * group video calls after it.
     */
    boolean sendGroupVideoEvent(CGSDKClient.GroupVideoEvent event, String videoName, GroupVideoResult groupVideoResult);

    /**
     * Passes the previous state as oldState beside the new int result code.
     */
    boolean sendGroupVideoJoinResult(int res, GroupVideoResult groupVideoResult, int oldState);

    boolean sendGroupVideoLivingEvent(String groupId, GroupVideoResult groupVideoResult, boolean isLiving);

    void sendCameraStatusEvent(boolean camera, boolean audio);

    void sendScreenShareEvent(boolean b);

}
