/*
 * Carries out UI requests from the SDK by starting its activities from a stored context and by
 * tearing down the live view. Each page method builds an Intent with string extras and sends it
 * through startActivity, which adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 * closeLiveView closes the camera. It then either closes the floating video on the UI thread or
 * sends a hangup event, and after either branch it sends the call close event.
 */
package me.torrenor.uisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.sdk.UILogicHandler;
import me.torrenor.mobilecg.util.CallEventQueue;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.uisdk.activity.ChatActivity;
import me.torrenor.uisdk.activity.MainActivity;
import me.torrenor.uisdk.activity.MyGroupsActivity;

public class DefaultUILogicHandler implements UILogicHandler {
    IEventSender eventSender;
    /**
     * Every Intent is built and started from this context, reached through getAvailableContext so
     * subclasses can substitute another.
     */
    protected Context context;

    public DefaultUILogicHandler(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        eventSender = EventSender.getInstance_();
    }

    @Override
    public void showMyGroupsPage() {
        Intent intent = new Intent(getAvailableContext(), MyGroupsActivity.class);
        startActivity(intent);
    }

    @Override
    public void showSingleChatPage(String contactV5Id) {
        Intent intent = new Intent(getAvailableContext(), ChatActivity.class);
        // ChatActivity serves both single and group chat; "chat_type" separates this page from
        // showGroupChatPage, which uses the same extras.
        intent.putExtra("from", contactV5Id);
        intent.putExtra("chat_type", "single_chat");
        startActivity(intent);
    }

    @Override
    public void showGroupChatPage(String groupV5Id) {
        Intent intent = new Intent(getAvailableContext(), ChatActivity.class);
        intent.putExtra("from", groupV5Id);
        intent.putExtra("chat_type", "group_chat");
        startActivity(intent);
    }

    @Override
    public void showVideoCallingPage(String contactV5Id) {
        // The call is placed before the page opens, with an empty second argument.
        CGSDKClientImpl.getInstance().call(contactV5Id, "");
        Intent intent = new Intent(getAvailableContext(), MainActivity.class);
        intent.putExtra("from", contactV5Id);
        // Only this launch sets "come_from"; the incoming and living pages open the same activity
        // without it.
        intent.putExtra("come_from", "call");
        // setFlags replaces earlier flags, but startActivity adds NEW_TASK afterwards with
        // addFlags, so that flag survives.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void showVideoIncomingPage(boolean reconnect) {
        Intent intent = new Intent(getAvailableContext(), MainActivity.class);
        intent.putExtra("need_reconnect", reconnect);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void showVideoLivingPage(boolean clickFloatVideo) {
        Intent intent = new Intent(getAvailableContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("click_float_video", clickFloatVideo);
        startActivity(intent);
    }

    @Override
    public void closeLiveView(int status) {
        // The camera is closed first in both branches.
        CGSDKClientImpl.getInstance().closeCamera(null);
        if (CallService.getInstance().isVideoFloat()) {
            // The floating window is closed on the UI thread, and the "closeLivingView" entry is
            // released only after that close in the same task.
            UiThreadExecutor.runTask(() -> {
                CallService.getInstance().closeFloatVideo();
                CallEventQueue.getInstance().lastSyncTaskOver("closeLivingView");
            });
        } else if (!eventSender.sendLiveHangupEvent()) {
            CallEventQueue.getInstance().lastSyncTaskOver("closeLivingView");
        }
        //UI 通知挂断事件
        eventSender.sendCallCloseEvent(false, CallState.getInstance().getRoomId());
    }

    @Override
    public Class<? extends Activity> getActivityForChat() {
        return ChatActivity.class;
    }

    protected Context getAvailableContext() {
        return context;
    }


    protected void startActivity(Intent intent) {
        Context context = getAvailableContext();
        // A non-Activity context such as the application context needs NEW_TASK to start an
        // activity on Android.
        if (!(context instanceof Activity)) {
            // 如果context不是Activity，则启动新的task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
