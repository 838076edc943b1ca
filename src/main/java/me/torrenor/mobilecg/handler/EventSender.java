/*
 * Turns calls on the IEventSender interface into event objects and posts them on the default
 * greenrobot EventBus, as one lazily created shared instance. Nearly every method builds or
 * receives an event and calls post on the caller's own thread. The exception is sendSpeaker, whose
 * commands go into a blocking queue that one background worker drains and posts in arrival order.
 * Several methods first ask EventBus whether any subscriber exists for the event's class, post
 * only if so, and return that answer so callers can react when nobody is listening. Two live-video
 * methods also reach into CGSDKClientImpl to notify the SDK's live show listener.
 */
package me.torrenor.mobilecg.handler;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import me.torrenor.mobilecg.bean.SlideSceneResource;
import me.torrenor.mobilecg.command.SpeakerCommand;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.events.AfterCloseLiveEvent;
import me.torrenor.mobilecg.events.BackToDestopEvent;
import me.torrenor.mobilecg.events.BaseGroupVideoEvent;
import me.torrenor.mobilecg.events.CallCloseEvent;
import me.torrenor.mobilecg.events.CallEndEvent;
import me.torrenor.mobilecg.events.CallEventInfo;
import me.torrenor.mobilecg.events.CallHangupEvent;
import me.torrenor.mobilecg.events.CallRejectEvent;
import me.torrenor.mobilecg.events.CallSceneInfo;
import me.torrenor.mobilecg.events.CallStartEvent;
import me.torrenor.mobilecg.events.CameraStatusEvent;
import me.torrenor.mobilecg.events.CameraTakePictureEvent;
import me.torrenor.mobilecg.events.CancelRecordEvent;
import me.torrenor.mobilecg.events.ChatPreviewSurfaceChangedEvent;
import me.torrenor.mobilecg.events.CloseLiveVideoEvent;
import me.torrenor.mobilecg.events.CloseLiveViewEvent;
import me.torrenor.mobilecg.events.ConnectionEvent;
import me.torrenor.mobilecg.events.ContactRefreshAllEvent;
import me.torrenor.mobilecg.events.ContactRefreshOneEvent;
import me.torrenor.mobilecg.events.ConversationUpdateEvent;
import me.torrenor.mobilecg.events.DelayCloseLiveVideo;
import me.torrenor.mobilecg.events.DeleteChatMsgEvent;
import me.torrenor.mobilecg.events.DismissMessagePanelEvent;
import me.torrenor.mobilecg.events.EnterSingleChatPresentationEvent;
import me.torrenor.mobilecg.events.ExitLineEvent;
import me.torrenor.mobilecg.events.ExitOneGroupEvent;
import me.torrenor.mobilecg.events.ExitSingleChatPresentationEvent;
import me.torrenor.mobilecg.events.ExitWatchLivingEvent;
import me.torrenor.mobilecg.events.FinishPPtSendMsgPageEvent;
import me.torrenor.mobilecg.events.GifEmojiPlayEvent;
import me.torrenor.mobilecg.events.GroupCallCommand;
import me.torrenor.mobilecg.events.GroupDismissEvent;
import me.torrenor.mobilecg.events.GroupInfoUpdateEvent;
import me.torrenor.mobilecg.events.GroupRefreshEvent;
import me.torrenor.mobilecg.events.GroupVideoActorApplyEvent;
import me.torrenor.mobilecg.events.GroupVideoActorApprovedEvent;
import me.torrenor.mobilecg.events.GroupVideoCallFailEvent;
import me.torrenor.mobilecg.events.GroupVideoCreateEvent;
import me.torrenor.mobilecg.events.GroupVideoCreateFailEvent;
import me.torrenor.mobilecg.events.GroupVideoCreateSuccessEvent;
import me.torrenor.mobilecg.events.GroupVideoCreatingEvent;
import me.torrenor.mobilecg.events.GroupVideoHangupEvent;
import me.torrenor.mobilecg.events.GroupVideoHungupFromCallingEvent;
import me.torrenor.mobilecg.events.GroupVideoHungupFromLivingEvent;
import me.torrenor.mobilecg.events.GroupVideoJoinEvent;
import me.torrenor.mobilecg.events.GroupVideoJoiningEvent;
import me.torrenor.mobilecg.events.GroupVideoLivingEvent;
import me.torrenor.mobilecg.events.GroupVideoResultEvent;
import me.torrenor.mobilecg.events.GroupVideoWatchingEvent;
import me.torrenor.mobilecg.events.HeartBeatStartEvent;
import me.torrenor.mobilecg.events.HideKeyboardAndEmojiPanelEvent;
import me.torrenor.mobilecg.events.JoinLiveRoomResult;
import me.torrenor.mobilecg.events.LineMicroOverTimeEvent;
import me.torrenor.mobilecg.events.LinePlayerChangeEvent;
import me.torrenor.mobilecg.events.LineVideoStartEvent;
import me.torrenor.mobilecg.events.LiveChatPopupMenuEvent;
import me.torrenor.mobilecg.events.LiveDurationTimeEvent;
import me.torrenor.mobilecg.events.LiveFirstVideoFrameEvent;
import me.torrenor.mobilecg.events.LiveHangupEvent;
import me.torrenor.mobilecg.events.LiveMyCameraChangeEvent;
import me.torrenor.mobilecg.events.LivePeerProximityChangeEvent;
import me.torrenor.mobilecg.events.LivePeerSwitch2VoiceEvent;
import me.torrenor.mobilecg.events.LivePreviewSingleTapEvent;
import me.torrenor.mobilecg.events.LiveStartEvent;
import me.torrenor.mobilecg.events.LiveStateChangeEvent;
import me.torrenor.mobilecg.events.LiveStopEvent;
import me.torrenor.mobilecg.events.LivingStartEvent;
import me.torrenor.mobilecg.events.LoadingStatusEvent;
import me.torrenor.mobilecg.events.MessageUpdateEvent;
import me.torrenor.mobilecg.events.MsgStatusChangeEvent;
import me.torrenor.mobilecg.events.NewMessageEvent;
import me.torrenor.mobilecg.events.NicknameModifyEvent;
import me.torrenor.mobilecg.events.NoLiveVideoEvent;
import me.torrenor.mobilecg.events.NotifyChatViewShowVideoRecorderOnEnterEvent;
import me.torrenor.mobilecg.events.OnCreateGroupVideoResult;
import me.torrenor.mobilecg.events.PPTDanmakuMsgEvent;
import me.torrenor.mobilecg.events.PPTDanmakuMsgSendPageCloseEvent;
import me.torrenor.mobilecg.events.PPTMsgSendPageKeyboardHideEvent;
import me.torrenor.mobilecg.events.PPTMsgSendPageKeyboardShowEvent;
import me.torrenor.mobilecg.events.SaveUnsendMsgEvent;
import me.torrenor.mobilecg.events.SceneCreateResultEvent;
import me.torrenor.mobilecg.events.ScreenOnOffEvent;
import me.torrenor.mobilecg.events.ScreenShareEvent;
import me.torrenor.mobilecg.events.SendMsgFromOutsideEvent;
import me.torrenor.mobilecg.events.SendResponseEvent;
import me.torrenor.mobilecg.events.ShowTextSendButtonEvent;
import me.torrenor.mobilecg.events.ShowUnsentMsgEvent;
import me.torrenor.mobilecg.events.SlideResourceUploadEvent;
import me.torrenor.mobilecg.events.SlideSceneInfo;
import me.torrenor.mobilecg.events.StartLiveVideoEvent;
import me.torrenor.mobilecg.events.SwitchToRecordVideoEvent;
import me.torrenor.mobilecg.events.TcpStatusEvent;
import me.torrenor.mobilecg.events.UpdateGroupMemberEvent;
import me.torrenor.mobilecg.events.UpdateLivingViewUnreadEvent;
import me.torrenor.mobilecg.events.UserHangupEvent;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.net.protocol.CreateGroupVideoResult;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.net.protocol.VideoSceneInfo;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Callers obtain it through getInstance_ or newInstance_, since the constructor is private; the
 * worker thread is started as part of creating the instance.
 */
public class EventSender implements IEventSender {
    /**
     * Set once by newInstance_ and never cleared, so every caller shares the same queue and worker
     * thread for the life of the process.
     */
    private static EventSender instance_;

    /**
     * Unbounded, so add never waits for space and only the worker blocks, inside take, while the
     * queue is empty; items keep first-in, first-out order.
     */
    private BlockingQueue<Object> eventQueue = new LinkedBlockingQueue<>();
    /**
     * Runs only queueRunnable, which never returns, so this executor's one thread stays busy
     * draining the queue and posts queued events strictly one after another.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * The loop has no exit; any exception, including an interrupt raised while take waits, is
     * printed and the loop goes back to take, so one failing post does not stop later queued
     * events from being delivered.
     */
    private Runnable queueRunnable = () -> {
        Utils.debug("[EventBus] run event queue");
        while (true) {
            try {
                // Blocks the worker until sendSpeaker adds a command, so an empty queue costs no
                // busy waiting.
                Object event = eventQueue.take();
                EventBus.getDefault().post(event);
                // Logged only after post returns, so subscribers that EventBus calls on this
                // posting thread have already run when the line appears.
                Utils.debugFormat("[EventBus] queue send event: %s", event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private EventSender() {
    }

    /**
     * The unsynchronized read is a fast path; only when no instance exists yet does the call go
     * through the synchronized newInstance_, which checks again before creating one.
     */
    public static EventSender getInstance_() {
        return instance_ == null ? newInstance_() : instance_;
    }

    /**
     * Synchronized together with the null check so that two threads racing through getInstance_
     * still create only one instance and start only one worker thread.
     */
    public static synchronized EventSender newInstance_() {
        if (instance_ == null) {
            instance_ = new EventSender();
            // The field is assigned before the worker starts, but anything queued in that gap just
            // waits in the queue until the worker's first take.
            instance_.afterInject();
        }
        return instance_;
    }

    /**
     * Hook run once right after construction; calling it again would hand the same never-ending
     * runnable to the executor a second time.
     */
    void afterInject() {
        startToRunEventQueue();
    }

    @Override
    public void register(Object subscriber) {
        // The isRegistered check makes a repeated register call for the same object do nothing
        // instead of failing inside EventBus.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            try {
                // EventBus throws when the object has no subscriber methods; that exception is
                // printed and swallowed here, so the caller is never told that registration
                // failed.
                EventBus.getDefault().register(subscriber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void unregister(Object subscriber) {
        // Guarded the same way, so unregistering an object that was never registered, or was
        // already removed, is a no-op; unlike register, any exception from unregister reaches the
        // caller.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * Returns at once without waiting for delivery; the worker posts the item later, on its own
     * thread.
     */
    private void addEventToQueue(Object event) {
        eventQueue.add(event);
    }

    /**
     * Hands the endless drain loop to the single-thread executor; called only from afterInject.
     */
    private void startToRunEventQueue() {
        executor.execute(queueRunnable);
    }

    @Override
    public void updateLivingUnRead() {
        EventBus.getDefault().post(UpdateLivingViewUnreadEvent.newInstance());
    }

    @Override
    public void messageUpdate() {
        EventBus.getDefault().post(MessageUpdateEvent.newInstance());
    }

    @Override
    public void conversationUpdate() {
        EventBus.getDefault().post(ConversationUpdateEvent.getInstance());
    }

    @Override
    public void createGroupVideoResult(CreateGroupVideoResult createGroupVideoResult) {
        // The result object is wrapped through setData rather than a constructor, so subscribers
        // read it from the event's data.
        GroupVideoCreateEvent groupVideoCreateEvent = new GroupVideoCreateEvent();
        groupVideoCreateEvent.setData(createGroupVideoResult);
        EventBus.getDefault().post(groupVideoCreateEvent);
    }

    @Override
    public void sendMsgStatusChangeEvent(String sequenceNo, long msgId, DuduMessage duduMessage) {
        MsgStatusChangeEvent msgEvent = new MsgStatusChangeEvent(sequenceNo, msgId, duduMessage);
        EventBus.getDefault().post(msgEvent);
    }

    @Override
    public void newMessages(DuduMessage[] messages, boolean pushToHeader) {
        // pushToHeader is passed through unchanged for subscribers to read; this class does not
        // use it.
        EventBus.getDefault().post(new NewMessageEvent(messages, pushToHeader));
    }

    @Override
    public void sendMsgDeleteEvent(String sequenceNo) {
        EventBus.getDefault().post(new DeleteChatMsgEvent(sequenceNo));
    }

    @Override
    public void sendCallSceneInfoStatus(int status, VideoSceneInfo model) {
        EventBus.getDefault().post(new CallSceneInfo(status, model));
    }

    @Override
    public void sendSlideSceneInfo(SlideSceneInfo sceneCreate) {
        // The caller's own SlideSceneInfo object is posted as is, with no wrapper event.
        EventBus.getDefault().post(sceneCreate);
    }

    @Override
    public void sendLoadingStatus(boolean show) {
        EventBus.getDefault().post(LoadingStatusEvent.getInstance(show));
    }

    /**
     * Returns true only if a subscriber for CloseLiveViewEvent exists; otherwise nothing is posted
     * and the caller gets false.
     */
    @Override
    public boolean sendCloseLiveEvent() {
        return postEvent(new CloseLiveViewEvent());
    }

    @Override
    public void sendCameraTakePictureEvent() {
        EventBus.getDefault().post(CameraTakePictureEvent.getInstance());
    }

    @Override
    public void sendCameraStatusEvent(boolean cameraOn, boolean needOthersCameraOffToast) {
        EventBus.getDefault().post(new CameraStatusEvent(cameraOn, needOthersCameraOffToast));
    }

    @Override
    public void sendLivePeerSwitch2VoiceEvent() {
        EventBus.getDefault().post(LivePeerSwitch2VoiceEvent.getInstance());
    }

    @Override
    public void sendConnectionEvent(boolean sendTimeout) {
        EventBus.getDefault().post(new ConnectionEvent(sendTimeout));
    }

    @Override
    public void sendUserHangupEvent() {
        EventBus.getDefault().post(UserHangupEvent.getInstance());
    }

    @Override
    public void sendLiveFirstVideoFrameEvent() {
        EventBus.getDefault().post(LiveFirstVideoFrameEvent.getInstance());
    }

    @Override
    public void sendLivePeerProximityChangeEvent(boolean blocked) {
        EventBus.getDefault().post(LivePeerProximityChangeEvent.getInstance(blocked));
    }

    @Override
    public void sendLiveMyCameraChangeEvent() {
        EventBus.getDefault().post(LiveMyCameraChangeEvent.getInstance());
    }

    @Override
    public void sendLiveDurationTimeEvent(long lastingMills, int targetSpeed, boolean isCaller) {
        // All three values are passed through to subscribers unchanged; nothing here validates or
        // converts them.
        EventBus.getDefault().post(new LiveDurationTimeEvent(lastingMills, targetSpeed, isCaller));
    }

    @Override
    public void sendLiveStateChangeEvent() {
        EventBus.getDefault().post(new LiveStateChangeEvent());
    }

    @Override
    public void sendHeartBeatStart() {
        EventBus.getDefault().post(new HeartBeatStartEvent());
    }

    @Override
    public void sendLivingStartEvent() {
        EventBus.getDefault().post(new LivingStartEvent());
    }

    @Override
    public void sendExitSingleChatPresentationEvent() {
        EventBus.getDefault().post(new ExitSingleChatPresentationEvent());
    }

    @Override
    public void sendEnterSingleChatPresentationEvent() {
        EventBus.getDefault().post(new EnterSingleChatPresentationEvent());
    }

    @Override
    public boolean sendGroupCallCommand(GroupCallCommand groupCallCommand) {
        // groupCallCommand must not be null, since getClass is called on it; the check uses the
        // command's runtime class, so a subclass instance needs a subscriber that matches it.
        if (EventBus.getDefault().hasSubscriberForEvent(groupCallCommand.getClass())) {
            EventBus.getDefault().post(groupCallCommand);
            return true;
        }
        // With no subscriber the command is dropped rather than kept for later, and false tells
        // the caller it was not delivered.
        return false;
    }

    @Override
    public void sendGroupDismissEvent(GroupDismissEvent event) {
        EventBus.getDefault().post(event);
    }

    @Override
    public void sendCallEvent(String callerUid, String callId, String code) {
        // The three strings are passed to CallEventInfo unchanged; nothing here checks them for
        // null or empty values.
        EventBus.getDefault().post(new CallEventInfo(callerUid, callId, code));
    }

    @Override
    public void sendRejectEvent() {
        EventBus.getDefault().post(new CallRejectEvent());
    }

    @Override
    public void sendCallEnd(boolean isRedial) {
        EventBus.getDefault().post(new CallEndEvent(isRedial));
    }

    @Override
    public void sendPPTDanmakumsgEvent(DuduMessage msg) {
        PPTDanmakuMsgEvent event = new PPTDanmakuMsgEvent();
        event.setData(msg);
        EventBus.getDefault().post(event);
    }

    @Override
    public void sendOnPPTDanmakuMsgSendPageCloseEvent() {
        EventBus.getDefault().post(new PPTDanmakuMsgSendPageCloseEvent());
    }

    @Override
    public void sendFinishPPTMsgSendPageEvent() {
        EventBus.getDefault().post(new FinishPPtSendMsgPageEvent());
    }

    @Override
    public void sendPPTMsgSendPageKeyboardShowEvent(int size) {
        EventBus.getDefault().post(new PPTMsgSendPageKeyboardShowEvent(size));
    }

    @Override
    public void sendPPTMsgSendPageKeyboardHideEvent() {
        EventBus.getDefault().post(new PPTMsgSendPageKeyboardHideEvent());
    }

    @Override
    public void sendImageShareUploadResult(SlideSceneResource slideSceneResource) {
        EventBus.getDefault().post(new SlideResourceUploadEvent(slideSceneResource));
    }

    @Override
    public void sendShowUnsentMsgEvent() {
        EventBus.getDefault().post(new ShowUnsentMsgEvent());
    }

    @Override
    public void sendSpeaker(SpeakerCommand command) {
        // The only method that goes through the queue: it returns before any subscriber runs, and
        // the worker thread posts speaker commands later, in the order they arrived.
        addEventToQueue(command);
    }

    @Override
    public void sendCallCloseEvent(boolean isRedial, String roomId) {
        EventBus.getDefault().post(new CallCloseEvent(isRedial, roomId));
    }

    @Override
    public void sendGifEmojiPlayEvent(boolean isPlay) {
        EventBus.getDefault().post(new GifEmojiPlayEvent(isPlay));
    }

    @Override
    public void sendOnReadGroupVideoResult(List<MemberInfo> models) {
        // Posts an OnCreateGroupVideoResult carrying the member list as given, even though the
        // method's own name says "read".
        EventBus.getDefault().post(new OnCreateGroupVideoResult(models));
    }

    @Override
    public void sendOnGroupVideoResult(GroupVideoResult groupVideoResult) {
        EventBus.getDefault().post(new GroupVideoResultEvent(groupVideoResult));
    }

    @Override
    public void sendBackToDestopEvent() {
        EventBus.getDefault().post(new BackToDestopEvent());
    }

    @Override
    public boolean sendGroupVideoJoinResult(int status, GroupVideoResult result, int currentRole) {
        // Same subscriber check as postEvent; on false the join status, result and role are lost,
        // so a caller that needs them must keep them itself.
        if (EventBus.getDefault().hasSubscriberForEvent(GroupVideoJoinEvent.class)) {
            EventBus.getDefault().post(new GroupVideoJoinEvent(status, result, currentRole));
            return true;
        }
        return false;
    }

    @Override
    public void sendCallStartEvent() {
        EventBus.getDefault().post(new CallStartEvent());
    }

    @Override
    public void sendChatPreviewSurfaceChange(int width, int height) {
        EventBus.getDefault().post(new ChatPreviewSurfaceChangedEvent(width, height));
    }

    @Override
    public void sendLiveChatPopupMenuEvent() {
        EventBus.getDefault().post(new LiveChatPopupMenuEvent());
    }

    @Override
    public void sendMessagePanelDismissEvent() {
        EventBus.getDefault().post(new DismissMessagePanelEvent());
    }

    @Override
    public void sendShowTextSendButtonEvent(boolean show) {
        EventBus.getDefault().post(new ShowTextSendButtonEvent(show));
    }

    @Override
    public void sendHideKeyBoardEmojiPanel(boolean hide) {
        EventBus.getDefault().post(new HideKeyboardAndEmojiPanelEvent(hide));
    }

    @Override
    public void sendGroupVideoActorApplyEvent(String groupId, String roomId, String userId, int presentRole, long actionTime) {
        // Each setter returns the event so the calls chain; actionTime becomes the apply time and
        // presentRole the role before the event is posted.
        EventBus.getDefault().post(
                new GroupVideoActorApplyEvent()
                        .setGroupId(groupId)
                        .setApplyTime(actionTime)
                        .setRole(presentRole)
                        .setRoomId(roomId)
                        .setUserId(userId)
        );
    }

    @Override
    public void sendGroupVideoActorApprovedEvent(GroupVideoResult groupVideoResult) {
        EventBus.getDefault().post(new GroupVideoActorApprovedEvent(groupVideoResult));
    }

    @Override
    public void sendGroupRefreshEvent(String groupId) {
        EventBus.getDefault().post(new GroupRefreshEvent(groupId));
    }

    @Override
    public void sendGroupInfoUpdateEvent(String groupId) {
        EventBus.getDefault().post(new GroupInfoUpdateEvent(groupId));
    }

    @Override
    public void sendGroupMemberUpdateEvent(String groupId) {
        EventBus.getDefault().post(new UpdateGroupMemberEvent(groupId));
    }

    @Override
    public void sendRecordAudioStart() {
        // Audio and video recording, audio playback and video playback all post the same
        // ScreenOnOffEvent: true from every start method, false from every stop method, so
        // subscribers cannot tell which activity caused it.
        EventBus.getDefault().post(new ScreenOnOffEvent(true));
    }

    @Override
    public void sendRecordAudioStop() {
        EventBus.getDefault().post(new ScreenOnOffEvent(false));
    }

    @Override
    public void sendRecordVideoStart() {
        EventBus.getDefault().post(new ScreenOnOffEvent(true));
    }

    @Override
    public void sendRecordVideoStop() {
        EventBus.getDefault().post(new ScreenOnOffEvent(false));
    }

    @Override
    public void sendAudioPlayStop() {
        EventBus.getDefault().post(new ScreenOnOffEvent(false));
    }

    @Override
    public void sendAudioPlayStart() {
        EventBus.getDefault().post(new ScreenOnOffEvent(true));
    }

    @Override
    public void sendVideoPlayStart() {
        // The playback start and stop methods only differ from the other screen on/off methods by
        // this debug log.
        Utils.debug("VideoPlayEvent start");
        EventBus.getDefault().post(new ScreenOnOffEvent(true));
    }

    @Override
    public void sendVideoPlayStop() {
        Utils.debug("VideoPlayEvent stop");
        EventBus.getDefault().post(new ScreenOnOffEvent(false));
    }

    @Override
    public void sendContactRefreshOneEvent(String userId) {
        EventBus.getDefault().post(new ContactRefreshOneEvent(userId));
    }

    @Override
    public void sendContactRefreshAllEvent() {
        EventBus.getDefault().post(new ContactRefreshAllEvent());
    }

    @Override
    public void sendCloseLiveVideoEvent(int reason) {
        // CloseLiveVideoEvent is always posted first, whatever the reason value and whether or not
        // a listener is set.
        EventBus.getDefault().post(new CloseLiveVideoEvent(reason));

        // The SDK listener may be null, in which case only the bus event above is sent.
        CGSDKClient.LiveShowListener liveShowListener = CGSDKClientImpl.getInternalInstance().getLiveShowListener();
        if (liveShowListener != null) {
            // Only reasons 1, 3 and 4 count as a failed live show creation: a call with reason 4
            // posts the event and also calls onLiveShowCreateFail, while reason 2 posts the event
            // and nothing more.
            if (reason == 1
                    || reason == 4
                    || reason == 3) {
                liveShowListener.onLiveShowCreateFail();
            }
        }
    }

    @Override
    public void sendLivingMessageEvent(GenericMessage msg) {
        // Sends nothing on the EventBus; the message goes straight to the SDK client, so bus
        // subscribers never see it.
        CGSDKClientImpl.getInternalInstance().notifyLiveShowMessageReceived(msg);
    }

    @Override
    public void sendSendResponseEvent(int code, String sequenceNo) {
        EventBus.getDefault().post(new SendResponseEvent(code, sequenceNo));
    }

    @Override
    public void sendStartLiveVideoEvent() {
        EventBus.getDefault().post(new StartLiveVideoEvent());
    }

    @Override
    public void sendSendMsgFromOutsideEvent(DuduMessage msg, String sequenceNo, String type) {
        EventBus.getDefault().post(new SendMsgFromOutsideEvent(msg, sequenceNo, type));
    }

    @Override
    public void sendJoinLiveRoomResult(boolean result) {
        EventBus.getDefault().post(new JoinLiveRoomResult(result));
    }

    @Override
    public void sendExitWatchLiving(String roomId) {
        EventBus.getDefault().post(new ExitWatchLivingEvent(roomId));
    }

    @Override
    public void sendLiveStopMessage() {
        EventBus.getDefault().post(new LiveStopEvent());
    }

    @Override
    public void sendLiveStartEvent() {
        EventBus.getDefault().post(new LiveStartEvent());
    }

    @Override
    public void sendNoLiveVideoEvent(String channelId, int role) {
        EventBus.getDefault().post(new NoLiveVideoEvent(channelId, role));
    }

    @Override
    public void sendLineVideoStartEvent() {
        EventBus.getDefault().post(new LineVideoStartEvent());
    }

    @Override
    public void sendDelayCloseLiveVideoEvent() {
        EventBus.getDefault().post(new DelayCloseLiveVideo());
    }

    @Override
    public void sendLinePlayerChangeEvent() {
        EventBus.getDefault().post(new LinePlayerChangeEvent());
    }

    @Override
    public void sendLineMicroOvertimeEvent() {
        EventBus.getDefault().post(new LineMicroOverTimeEvent());
    }

    @Override
    public void sendSceneCreateSuccessEvent() {
        // Posts the same SceneCreateResultEvent with no result data; the method's "success" is not
        // recorded in the event.
        EventBus.getDefault().post(new SceneCreateResultEvent());
    }

    @Override
    public void sendTcpStatus(boolean isConnected) {
        EventBus.getDefault().post(new TcpStatusEvent(isConnected));
    }

    @Override
    public void sendExitLineEvent() {
        EventBus.getDefault().post(new ExitLineEvent());
    }

    @Override
    public void sendScreenShareEvent(boolean isOpen) {
        EventBus.getDefault().post(new ScreenShareEvent(isOpen));
    }

    public void sendLivePreviewSingleTapEvent() {
        EventBus.getDefault().post(new LivePreviewSingleTapEvent());
    }

    @Override
    public void sendExitOneGroupEvent(String groupId) {
        EventBus.getDefault().post(new ExitOneGroupEvent(groupId));
    }

    @Override
    public void sendNicknameModifyEvent() {
        EventBus.getDefault().post(new NicknameModifyEvent());
    }

    @Override
    public boolean sendGroupVideoEvent(CGSDKClient.GroupVideoEvent eventType, String groupId, GroupVideoResult event) {
        // Stays null for any enum constant that has no case below, and the method then returns
        // false without posting.
        BaseGroupVideoEvent groupVideoEvent = null;
        // eventType must not be null, since switching on a null enum throws; each handled constant
        // picks one concrete subclass, e.g. CONNECT_FAIL with group "g1" becomes a
        // GroupVideoCallFailEvent carrying "g1" and the result.
        switch (eventType) {
            case CREATING:
                groupVideoEvent = new GroupVideoCreatingEvent(groupId, event);
                break;
            case CREATE_SUCCESS:
                groupVideoEvent = new GroupVideoCreateSuccessEvent(groupId, event);
                break;
            case CREATE_FAIL:
                groupVideoEvent = new GroupVideoCreateFailEvent(groupId, event);
                break;
            case CONNECT_FAIL:
                groupVideoEvent = new GroupVideoCallFailEvent(groupId, event);
                break;
            case JOINING:
                groupVideoEvent = new GroupVideoJoiningEvent(groupId, event);
                break;
            case WATCHING:
                groupVideoEvent = new GroupVideoWatchingEvent(groupId, event);
                break;
            case HUNG_UP_FROM_CONNECTING:
                groupVideoEvent = new GroupVideoHungupFromCallingEvent(groupId, event);
                break;
            case HUNG_UP_FROM_LIVING:
                groupVideoEvent = new GroupVideoHungupFromLivingEvent(groupId, event);
                break;
            case HANG_UP:
                groupVideoEvent = new GroupVideoHangupEvent(groupId, event);
                break;
        }
        // The subscriber check uses the concrete subclass chosen above, so a subscriber for one
        // subclass does not cause others to be posted.
        if (groupVideoEvent != null && EventBus.getDefault().hasSubscriberForEvent(groupVideoEvent.getClass())) {
            EventBus.getDefault().post(groupVideoEvent);
            return true;
        }
        return false;
    }

    @Override
    public boolean sendGroupVideoLivingEvent(String groupId, GroupVideoResult event, boolean joinready) {
        // joinready rides along in the event; nothing is posted and false is returned when no
        // subscriber exists.
        if (EventBus.getDefault().hasSubscriberForEvent(GroupVideoLivingEvent.class)) {
            EventBus.getDefault().post(new GroupVideoLivingEvent(groupId, event, joinready));
            return true;
        }
        return false;
    }

    // Posts only when someone subscribes to the event's class; returns whether it was posted
    private boolean postEvent(Object event) {
        // A null event returns false instead of throwing, unlike the direct post calls elsewhere
        // in this class.
        if (event != null
                && EventBus.getDefault().hasSubscriberForEvent(event.getClass())) {
            EventBus.getDefault().post(event);
            return true;
        }
        return false;
    }

    @Override
    public boolean sendCallHangupEvent() {
        // Returns false when no one listens for CallHangupEvent; the sender's other hangup-style
        // methods, such as sendUserHangupEvent, post without checking.
        return postEvent(new CallHangupEvent());
    }

    @Override
    public boolean sendLiveHangupEvent() {
        return postEvent(new LiveHangupEvent());
    }

    @Override
    public boolean sendCancelRecordEvent() {
        return postEvent(new CancelRecordEvent());
    }

    @Override
    public boolean sendAfterCloseLiveEvent() {
        return postEvent(new AfterCloseLiveEvent());
    }

    @Override
    public boolean sendSwitchToRecordVideoEvent(String peerId) {
        // peerId goes into the event unchanged and is lost when the method returns false because
        // there is no subscriber.
        return postEvent(new SwitchToRecordVideoEvent(peerId));
    }

    @Override
    public boolean sendSaveUnsendMsgEvent() {
        // Like the other postEvent callers, a new event object is built even when it then turns
        // out that there is no subscriber to receive it.
        return postEvent(new SaveUnsendMsgEvent());
    }

    @Override
    public boolean sendNotifyChatViewShowVideoRecorderOnEnter() {
        return postEvent(new NotifyChatViewShowVideoRecorderOnEnterEvent());
    }
}
