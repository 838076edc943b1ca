/*
 * Hosts the local camera preview inside the base preview container, supplying a CameraPreview as
 * its OpenGL view manager and forwarding preview start/stop, on/off, alpha and view add/remove
 * requests to it. Event-bus subscription and lifecycle registration follow surface visibility.
 * showSurfaceView turns both on and hideSurfaceView turns both off, so camera status events switch
 * the preview only while the surface is shown. The app and config singletons are fetched once per
 * instance during construction.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.activity.view.interfaces.ICameraPreview;
import me.torrenor.mobilecg.activity.view.interfaces.ICameraPreviewData;
import me.torrenor.mobilecg.events.CameraStatusEvent;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.voip.VoipImage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraPreviewContainerView extends BasePreviewContainerView<ICameraPreview> implements ICameraPreviewData {

    MainApp app;

    IConfig config;

    private boolean isWeakBrightness = false;

    private boolean alreadyInflated_ = false;

    public CameraPreviewContainerView(Context context) {
        super(context);
        init_();
    }

    public CameraPreviewContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CameraPreviewContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Views created in code skip XML inflation, so each build overload calls onFinishInflate
     * itself to run the same completion step an inflated view gets.
     */
    public static CameraPreviewContainerView build(Context context) {
        CameraPreviewContainerView instance = new CameraPreviewContainerView(context);
        instance.onFinishInflate();
        return instance;
    }

    public static CameraPreviewContainerView build(Context context, AttributeSet attrs) {
        CameraPreviewContainerView instance = new CameraPreviewContainerView(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CameraPreviewContainerView build(Context context, AttributeSet attrs, int defStyle) {
        CameraPreviewContainerView instance = new CameraPreviewContainerView(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag only records that inflation completed, since this view inflates no layout of
        // its own; the superclass step runs on every call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
        }
        super.onFinishInflate();
    }

    private void init_() {
        init();
    }

    /**
     * Called from every constructor through init_, so app and config are set before any other
     * method can run.
     */
    void init() {
        app = MainApp.getInstance();
        config = ConfigHandler.getInstance_(app);
    }

    @Override
    protected ICameraPreview createOpenGlViewManager() {
        // Overrides the base container's factory hook; registering this view as preview listener
        // routes the manager's frame callbacks to onPreviewFrame.
        ICameraPreview openGlViewManager = CameraPreview.getInstance_(getContext());
        openGlViewManager.setPreviewListener(this);
        return openGlViewManager;
    }

    @Override
    public void showSurfaceView() {
        super.showSurfaceView();
        // Paired with the unregister calls in hideSurfaceView, so event and lifecycle callbacks
        // are tied to the surface being shown.
        registerLifeCycle();
        eventSender.register(this);
    }

    @Override
    public void hideSurfaceView() {
        super.hideSurfaceView();
        unregisterLifeCycle();
        eventSender.unregister(this);
    }

    /**
     * This and the following delegates do nothing when getOpenGLViewManager returns null.
     */
    public void setVideoAlpha(float alpha) {
        ICameraPreview openGlViewManager = getOpenGLViewManager();
        if (openGlViewManager != null) {
            openGlViewManager.setVideoAlpha(alpha);
        }
    }

    public void stopPreview() {
        ICameraPreview openGlViewManager = getOpenGLViewManager();
        if (openGlViewManager != null) {
            openGlViewManager.stopPreview();
        }
    }

    public void startPreview() {
        ICameraPreview openGlViewManager = getOpenGLViewManager();
        if (openGlViewManager != null) {
            openGlViewManager.startPreview();
        }
    }

    public void turnOff() {
        ICameraPreview openGlViewManager = getOpenGLViewManager();
        if (openGlViewManager != null) {
            openGlViewManager.turnOff();
        }
    }

    public void turnOn() {
        ICameraPreview openGlViewManager = getOpenGLViewManager();
        if (openGlViewManager != null) {
            openGlViewManager.turnOn();
        }
    }

    /**
     * Forwards to the manager's addView; removeCameraVoipDataCallback mirrors it with removeView.
     */
    public void addCameraVoipDataCallback() {
        ICameraPreview openGlViewManager = getOpenGLViewManager();
        if (openGlViewManager != null) {
            openGlViewManager.addView();
        }
    }

    public void removeCameraVoipDataCallback() {
        ICameraPreview openGlViewManager = getOpenGLViewManager();
        if (openGlViewManager != null) {
            openGlViewManager.removeView();
        }
    }

    public void destroy() {
        ICameraPreview openGlViewManager = getOpenGLViewManager();
        if (openGlViewManager != null) {
            openGlViewManager.destroy();
        }
    }

    @Override
    public void onPreviewFrame(VoipImage data) {
    }

    /**
     * EventBus delivers this on the main thread, and only while registered from showSurfaceView.
     * The Boolean payload is unboxed, so it must be non-null: true calls turnOn, false calls
     * turnOff.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCameraStatus(CameraStatusEvent event) {
        Boolean status = event.getData();
        if (status)
            turnOn();
        else
            turnOff();
    }

    @Override
    public void onDestroy() {
        // Unregistering here as well covers a view destroyed while its surface is still shown,
        // when hideSurfaceView has not run.
        eventSender.unregister(this);
        super.onDestroy();
    }
}
