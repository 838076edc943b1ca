/*
 * Shows a call control bar with a camera toggle and a hang-up button. On the first onFinishInflate
 * the layout is inflated into this view, and onViewChanged binds the buttons to cameraBtnClick and
 * hangupClick. Both handlers drop rapid repeat taps. They act through state inherited from
 * BaseChatLiveView: callService for the camera, and app plus eventSender for hanging up, with
 * CallState holding the shared call status.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.Utils;

public class ChatCallingView extends BaseChatLiveView {

    TextView cameraBtn;

    TextView titleTv;

    private boolean alreadyInflated_ = false;

    public ChatCallingView(Context context) {
        super(context);
        init_();
    }

    public ChatCallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ChatCallingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ChatCallingView build(Context context) {
        ChatCallingView instance = new ChatCallingView(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ChatCallingView build(Context context, AttributeSet attrs) {
        ChatCallingView instance = new ChatCallingView(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ChatCallingView build(Context context, AttributeSet attrs, int defStyle) {
        ChatCallingView instance = new ChatCallingView(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation and binding happen once, even if onFinishInflate is called more
        // than once.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.solrofen_view_chat_calling, this);
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        init();
        // Assigned after init() so the base setup runs first; the proxy is built for the
        // ILiveActivity interface over the hosting context.
        liveActivity = (ILiveActivity) ReflectInterfaceProxy.newInstance(ILiveActivity.class, getContext());
    }

    // Binds the inflated child views and their click handlers
    public void onViewChanged(View hasViews) {
        cameraBtn = (TextView) hasViews.findViewById(R.id.chat_calling_camera_btn);
        titleTv = (TextView) hasViews.findViewById(R.id.chat_calling_title);
        // Each lookup is null-checked, so a layout missing a button leaves that button unbound
        // instead of failing.
        if (cameraBtn != null) {
            cameraBtn.setOnClickListener(view -> cameraBtnClick());
        }
        View view = hasViews.findViewById(R.id.chat_calling_hangup_btn);
        if (view != null) {
            view.setOnClickListener(clicked -> hangupClick());
        }
    }

    void cameraBtnClick() {
        if (!Utils.isFastDoubleClick("cameraBtnClick")) {
            // The label is chosen from the state read before the toggle. Closing an open camera
            // shows the camera_on glyph, and opening a closed one shows camera_off.
            if (CallState.getInstance().isMyCameraOpen()) {
                cameraBtn.setText(R.string.solrofen_font_img_camera_on);
                super.callService.closeCamera();
            } else {
                cameraBtn.setText(R.string.solrofen_font_img_camera_off);
                super.callService.openCamera();
            }
        }
    }

    void hangupClick() {
        if (!Utils.isFastDoubleClick("hangupClick")) {
            // The local broadcast reaches only receivers in this app's process. CallState is set
            // to Idle before the hang-up event is sent, so any subscriber reading CallState finds
            // Idle.
            Intent intent = new Intent("live.user.hangup");
            LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
            CallState.getInstance().setStatus(CallState.Status.Idle);
            eventSender.sendUserHangupEvent();
        }
    }
}
