/*
 * Turns group video SDK callbacks into UI events sent through the shared event sender. Most
 * lifecycle events are mapped to a task name and queued on the call event queue, and the queued
 * task sends the event. When a send returns false, the task calls lastSyncTaskOver with the same
 * name it was queued under. Info updates and approvals are forwarded directly. A join application
 * is always forwarded, and it also raises a notification naming the applicant when the app was in
 * the background.
 */
package me.torrenor.uisdk;

import java.util.List;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.net.protocol.GroupVideoResult;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.util.CallEventQueue;
import me.torrenor.mobilecg.util.ContactCacheManager;
import me.torrenor.mobilecg.util.NotifyUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IContactCacheManager;
import me.torrenor.mobilecg.util.interfaces.INotifyUtils;

public class DefaultGroupVideoListener implements CGSDKClient.GroupVideoListener {

    /**
     * One sender instance serves every callback; the queued lambdas use it when they run, not when
     * the event arrives.
     */
    private IEventSender eventSender = EventSender.getInstance_();

    @Override
    public void onGroupVideoEvent(CGSDKClient.GroupVideoEvent event, String groupId,
                                  GroupVideoResult
                                          groupVideoInfo) {
        Utils.debugFormat("onGroupVideoEvent event: %s groupId: %s groupVideoInfo: %s", event, groupId, groupVideoInfo);
        // Stays null for SYSTEM_VIDEO_FINISHED and any event not listed, so the shared queueing
        // block below is skipped for those.
        String callEventTask = null;
        switch (event) {
            case CREATING:
                callEventTask = "groupVideoCreatingUI";
                break;
            case CREATE_SUCCESS:
                callEventTask = "groupVideoCreateSuccessUI";
                break;
            case CREATE_FAIL:
                callEventTask = "groupVideoCreateFailUI";
                break;
            case CONNECT_FAIL:
                callEventTask = "groupVideoCallFailUI";
                break;
            case LIVING:
                // LIVING is queued separately because it also passes whether this client joined,
                // and that flag is read from CallService only when the task runs.
                CallEventQueue.getInstance().addTask(() -> {
                    if (!eventSender.sendGroupVideoLivingEvent(groupId, groupVideoInfo, CallService.getInstance().isJoinGroupVideo())) {
                        // The name passed here must match the name given to addTask, or the queued
                        // entry is not the one that gets ended.
                        CallEventQueue.getInstance().lastSyncTaskOver("groupVideoLivingUI");
                    }
                }, "groupVideoLivingUI", false);
                return;
            case JOIN_SUCCESS:
            case JOIN_FAIL:
                // Join success and failure share one task and are told apart by the event's code;
                // the last argument is 1 for the join cases and 2 for the watch cases.
                CallEventQueue.getInstance().addTask(() -> {
                    if (!eventSender.sendGroupVideoJoinResult(event.getCode(), groupVideoInfo, 1)) {
                        CallEventQueue.getInstance().lastSyncTaskOver("groupVideoJoinResultUI");
                    }
                }, "groupVideoJoinResultUI", false);
                return;
            case WATCH_SUCCESS:
            case WATCH_FAIL:
                // Uses the same task name as join results, so both kinds are ended under
                // "groupVideoJoinResultUI".
                CallEventQueue.getInstance().addTask(() -> {
                    if (!eventSender.sendGroupVideoJoinResult(event.getCode(), groupVideoInfo, 2)) {
                        CallEventQueue.getInstance().lastSyncTaskOver("groupVideoJoinResultUI");
                    }
                }, "groupVideoJoinResultUI", false);
                return;
            case JOINING:
                callEventTask = "groupVideoJoiningUI";
                break;
            case WATCHING:
                callEventTask = "groupVideoWatchingUI";
                break;
            case SYSTEM_VIDEO_FINISHED:
                // Sent at once rather than queued, and relies on groupVideoInfo being non-null for
                // getRoomId.
                eventSender.sendCallCloseEvent(true, groupVideoInfo.getRoomId());
                break;
            case HUNG_UP_FROM_CONNECTING:
                callEventTask = "groupVideoHungupFromCallingUI";
                break;
            case HUNG_UP_FROM_LIVING:
                callEventTask = "groupVideoHungupFromLivingUI";
                break;
        }
        if (callEventTask != null) {
            // An effectively final copy is needed because the lambda cannot capture callEventTask,
            // which is reassigned in the switch.
            String finalCallEventTask = callEventTask;
            CallEventQueue.getInstance().addTask(() -> {
                boolean ret = eventSender.sendGroupVideoEvent(event, groupId, groupVideoInfo);
                if (!ret) {
                    CallEventQueue.getInstance().lastSyncTaskOver(finalCallEventTask);
                }
            }, callEventTask, false);

        }
    }

    @Override
    public void onVideoInfoUpdate(String groupId, GroupVideoResult groupVideoInfo, List<MemberInfo> members) {
        // Two separate sends: the room result first, then the member list.
        eventSender.sendOnGroupVideoResult(groupVideoInfo);
        eventSender.sendOnReadGroupVideoResult(members);
    }

    @Override
    public void onReceiveGroupVideoJoinApply(String groupId, String roomId, String applierUserId, long applyTime) {
        // The UI event is sent whether or not the app is in the foreground; the notification below
        // is extra.
        eventSender.sendGroupVideoActorApplyEvent(groupId, roomId, applierUserId, 1, applyTime);

        MainApp app = MainApp.getInstance();
        // In the foreground the method stops here, so no system notification is shown.
        if (!MainApp.wasInBackground) {
            return;
        }
        //notify
        IContactCacheManager contactCacheManager = ContactCacheManager.getInstance_(app);
        DuduContact duduContact = contactCacheManager.getDuduContact(applierUserId);
        // An applicant missing from the contact cache gets no notification.
        if (duduContact != null) {
            String content = String.format(app.getString(me.torrenor.mobilecg.R.string.solrofen_group_request_join_as_actor), duduContact.getShowName());
            INotifyUtils notifyUtils = NotifyUtils.getInstance_(app);
            notifyUtils.sendNewMessageNotification(app, duduContact, content, true, false, false);
        }
    }

    @Override
    public void onGroupVideoJoinApplyApproved(GroupVideoResult groupVideoInfo) {
        eventSender.sendGroupVideoActorApprovedEvent(groupVideoInfo);
    }

}
