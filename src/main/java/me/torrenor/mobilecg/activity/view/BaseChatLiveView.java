/*
 * Base for call views in which show and hide switch visibility between VISIBLE and GONE, and the
 * other IVideoView callbacks are empty hooks for subclasses. init() fetches the app, event sender,
 * camera handler and call service singletons. No constructor here calls it, so those fields stay
 * null until a subclass or caller runs init().
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.activity.view.interfaces.ILiveActivity;
import me.torrenor.mobilecg.activity.view.interfaces.IVideoView;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;

public class BaseChatLiveView extends BaseRelativeLayout implements IVideoView {

    ILiveActivity liveActivity;

    IEventSender eventSender;
    MainApp app;
    ICallService callService;
    ICamera cameraHandler;


    public BaseChatLiveView(Context context) {
        super(context);
    }

    public BaseChatLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseChatLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void init() {
        app = MainApp.getInstance();
        eventSender = EventSender.getInstance_();
        cameraHandler = CameraHandler.getInstance_(getContext());
        callService = CallService.getInstance();
    }

    @Override
    public void show() {
        this.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        // GONE rather than INVISIBLE also gives up the view's layout space, so siblings in the
        // parent can take it.
        this.setVisibility(GONE);
    }

    @Override
    public void showCameraStatus(boolean cameraStatus) {

    }

    @Override
    public void waitClose() {

    }

    @Override
    public void exit() {

    }


    @Override
    public void onStateChanged() {

    }

    @Override
    public void onPeerProximityChanged() {

    }

}
