/*
 * Shows the control bar for a live call, with camera on/off, camera switch, full-screen and
 * hang-up buttons bound after a one-time layout inflation. The camera label and the switch
 * button's enabled state both go through handleCameraStatusChanged. That happens after a local
 * camera toggle and on each CameraStatusEvent. show syncs both controls from CallState and
 * registers for those events, and hide unregisters, so events arrive only while the bar is shown.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.events.CameraStatusEvent;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatLivingView extends BaseChatLiveView {

    TextView cameraSwitchBtn;

    TextView cameraBtn;

    private boolean alreadyInflated_ = false;

    public ChatLivingView(Context context) {
        super(context);
        init_();
    }

    public ChatLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChatLivingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ChatLivingView build(Context context) {
        ChatLivingView instance = new ChatLivingView(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ChatLivingView build(Context context, AttributeSet attrs) {
        ChatLivingView instance = new ChatLivingView(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ChatLivingView build(Context context, AttributeSet attrs, int defStyle) {
        ChatLivingView instance = new ChatLivingView(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards so layout inflation and button binding run only once per instance.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_view_chat_living, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        init();
        liveActivity = (ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext());
    }

    // Binds the inflated child views and their click handlers
    public void onViewChanged(View hasViews) {
        cameraSwitchBtn = (TextView) hasViews.findViewById(R.id.chat_living_camera_switch_btn);
        cameraBtn = (TextView) hasViews.findViewById(R.id.chat_living_camera_btn);
        View view = hasViews.findViewById(R.id.chat_living_fullscreen_btn);
        if (view != null) {
            view.setOnClickListener(clicked -> fullScreenClick());
        }
        view = hasViews.findViewById(R.id.chat_living_hangup_btn);
        if (view != null) {
            view.setOnClickListener(clicked -> hangupClick());
        }
        // The null checks cover binding only. handleCameraStatusChanged and show use cameraBtn and
        // cameraSwitchBtn directly, so the layout must contain both.
        if (cameraBtn != null) {
            cameraBtn.setOnClickListener(clicked -> cameraBtnClick());
        }
        if (cameraSwitchBtn != null) {
            cameraSwitchBtn.setOnClickListener(clicked -> cameraSwitchClick());
        }
    }

    void cameraBtnClick() {
        if (!Utils.isFastDoubleClick("cameraBtnClick")) {
            if (CallState.getInstance().isMyCameraOpen()) {
                CallService.getInstance().closeCamera();
            } else {
                CallService.getInstance().openCamera();
            }
            // The UI is updated from CallState re-read after the call, so it reflects what
            // CallState then reports rather than the requested change.
            handleCameraStatusChanged(CallState.getInstance().isMyCameraOpen());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCameraStatus(CameraStatusEvent event) {
        // The payload is unboxed when passed on, so it must be non-null.
        Boolean on = event.getData();
        handleCameraStatusChanged(on);
    }

    private void handleCameraStatusChanged(boolean cameraOpen) {
        // Example: cameraOpen true sets the camera_off glyph and enables the switch button; false
        // sets camera_on and disables it.
        cameraBtn.setText(getResources().getString(cameraOpen ? R.string.solrofen_font_img_camera_off : R.string.solrofen_font_img_camera_on));
        cameraSwitchBtn.setEnabled(cameraOpen);
    }

    void cameraSwitchClick() {
        // A switch request is sent only while cameraHandler reports active; otherwise the tap does
        // nothing.
        if (cameraHandler.isActive()) {
            callService.rotateCamera(false);
        }
    }

    void fullScreenClick() {

    }

    void hangupClick() {
        // No fast-double-click check applies here. The call service is told first, then CallState
        // is set to Idle.
        callService.onReceiveHungup();
        CallState.getInstance().setStatus(CallState.Status.Idle);
    }

    @Override
    public void show() {
        super.show();
        // The label is refreshed only for video calls, while the switch button's enabled state
        // follows the camera state for every call.
        if (CallState.getInstance().isVideoCall()) {
            cameraBtn.setText(getResources().getString(CallState.getInstance().isMyCameraOpen() ? R.string.solrofen_font_img_camera_off : R.string.solrofen_font_img_camera_on));
        }
        cameraSwitchBtn.setEnabled(CallState.getInstance().isMyCameraOpen());
        // Registered here and unregistered in hide, so onReceiveCameraStatus runs only while the
        // bar is shown.
        eventSender.register(this);
    }

    @Override
    public void hide() {
        super.hide();
        eventSender.unregister(this);
    }
}
