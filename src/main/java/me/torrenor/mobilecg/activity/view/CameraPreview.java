/*
 * Full-screen local camera preview drawn on a shared GLSurfaceView. showPreview adds the surface
 * to the container, requests LARGE local video and registers with the CameraHandler. The big frame
 * is built only when the renderer reports onSurfaceChanged, which sizes a GLYUVVideoFrame to the
 * whole surface. Camera frames then arrive in onVoipPreviewDataCallback and are drawn through
 * PreviewHelper while bigVideo exists. bigVideo stays null until the surface size is known, and
 * reset sets it back to null.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.activity.view.interfaces.ICameraPreview;
import me.torrenor.mobilecg.activity.view.interfaces.ICameraPreviewData;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.PreviewHelper;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IPreviewHelper;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.util.DialogHandle;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IDialogHandle;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipImage;

public class CameraPreview implements ICameraPreview, ICameraVoipDataCallback {

    ViewGroup container;
    IVoipAndroidManager voipAndroidManager;
    /**
     * Passed unchanged to each GLYUVVideoFrame; nothing in this class changes it from 0.
     */
    private int yuvType = 0;
    GLYUVVideoFrame bigVideo;
    IPreviewHelper previewHelper;
    private ICameraPreviewData previewListener;
    Context context;
    CameraHandler cameraHandler;
    private GLBaseRenderer videoRenderer;
    IConfig config;
    /**
     * Last size reported by onSurfaceChanged; both stay 0 until the first report.
     */
    int surfaceWidth = 0;
    int surfaceHeight = 0;
    IFileHandler fileHandler;
    private GLSurfaceView glsPreview;
    /**
     * Set true once a surface size has produced a frame, and cleared by reset.
     */
    boolean initialized = false;
    MainApp app;
    ISystemStatus systemStatus;
    /**
     * Kept so that a frame rebuilt after a size change gets the last alpha that was set, because
     * showBigVideo applies it again.
     */
    float videoAlpha = 1f;
    float alpha = 1f;
    IImageUtils imageUtils;
    IDialogHandle dialogHandle;

    /**
     * Private; instances come from getInstance_, and each call makes a new one.
     */
    private CameraPreview(Context context) {
        this.context = context;
        init_();
    }

    public static CameraPreview getInstance_(Context context) {
        return new CameraPreview(context);
    }

    private void init_() {
        app = MainApp.getInstance();
        init();
    }

    void init() {
        config = ConfigHandler.getInstance_(context);
        voipAndroidManager = VoipAndroidManager.getInstance_(context);
        fileHandler = FileHandler.getInstance_(context);
        systemStatus = SystemStatus.getInstance_();
        cameraHandler = CameraHandler.getInstance_(context);
        imageUtils = ImageUtils.getInstance_(context);
        dialogHandle = DialogHandle.getInstance_();
        previewHelper = PreviewHelper.getInstance_(context, this);
    }

    @Override
    public void showPreview(ViewGroup container, GLBaseRenderer glBaseRenderer, GLSurfaceView glSurfaceView) {
        // Drops any frame and clears whatever the renderer still holds before the new listener is
        // installed.
        reset();

        voipAndroidManager.setLocalVideo(VoipAndroid.WindowSizeLevel.LARGE, -1);
        // Replaces the renderer's current listener, including the empty one set when the surface
        // was created.
        glBaseRenderer.setListener(new GLBaseRenderer.StateListener() {
            @Override
            public void onDestroyed() {
            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // Runs each time the surface reports a new size and rebuilds the frame at that
                // size; for example, 1080x1920 yields a frame over Rect(0, 0, 1080, 1920).
                surfaceWidth = width;
                surfaceHeight = height;
                reset();
                Utils.debug("CameraPreview onSurfaceChanged");
                initPreview(surfaceWidth, surfaceHeight);
                initialized = true;
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });

        Utils.debugFormat("CameraPreview ---------> %s", cameraHandler.getCameraStatus());
        this.container = container;
        this.glsPreview = glSurfaceView;
        this.videoRenderer = glBaseRenderer;
        // Index 0 places the surface behind the container's other children.
        container.addView(this.glsPreview, 0);
        cameraHandler.addListener(this);
    }

    public void reset() {
        this.initialized = false;
        // Null before the first showPreview, in which case the clear is skipped.
        if (videoRenderer != null) {
            videoRenderer.clear(false);
        }
        this.bigVideo = null;
    }

    @Override
    public void end() {
        CallService.getInstance().resetRender();
    }

    private void initPreview(int w, int h) {
        // Logs the thread id because this is reached from the renderer's surface callback.
        Utils.debug("CameraPreview initPreview" + Thread.currentThread().getId());
        reset();
        videoRenderer.clear(false);
        showBigVideo(w, h);
    }

    // 显示大图
    private void showBigVideo(int w, int h) {
        Rect showBigVideoRect = new Rect(0, 0, w, h);
        bigVideo = new GLYUVVideoFrame(videoRenderer, w, h, showBigVideoRect,
                yuvType);
        bigVideo.addToRenderer(videoRenderer);
        bigVideo.setHasVideo(true);
        // Raises the frame's first view above everything else in the renderer.
        videoRenderer.bringViewToTop(bigVideo.getView()[0]);
        setVideoAlpha(videoAlpha);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void repaint() {

    }

    @Override
    public void destroy() {
        // Exceptions from stopping or re-rendering are logged rather than passed on.
        try {
            if (videoRenderer != null) {
                videoRenderer.stop();
            }
            if (glsPreview != null) {
                glsPreview.requestRender();
            }
        } catch (Exception e) {
            Utils.debugFormat("CameraPreview destroy %s", e.getMessage());
        }
    }

    @Override
    public void addView() {
        Utils.debug("CameraPreview addView");
        cameraHandler.addListener(this);
    }

    @Override
    public void removeView() {
        Utils.debug("CameraPreview removeView");
        cameraHandler.removeListener(this);
    }

    @Override
    public void onVoipPreviewDataCallback(VoipImage lastFrameObj) {
        // Frames that arrive before the surface size is known, or after reset, are dropped.
        if (bigVideo != null) {
            previewHelper.render(glsPreview, bigVideo, lastFrameObj, true,
                    false);
            bigVideo.setHasVideo(true);
        }
    }

    @Override
    public void onVoipDecodedDataCallback(VoipImage lastFrameObj) {
        // 目前不需要实现
    }

    @Override
    public void remoteVideoChanged(boolean isOpen) {

    }

    @Override
    public ICameraPreview stopPreview() {
        // stopPreview and removeView both unregister this listener; startPreview and addView both
        // register it.
        cameraHandler.removeListener(this);
        return this;
    }

    @Override
    public ICameraPreview turnOff() {
        // Does nothing before a frame exists; otherwise applies a blur rect to the frame and
        // leaves the camera listener registered.
        if (bigVideo != null) {
            bigVideo.setBlurRect(0, 0, 1, 1);
        }
        return this;
    }

    @Override
    public ICameraPreview turnOn() {
        Utils.debug("CameraPreview trunon");
        if (bigVideo != null) {
            bigVideo.setActive(true);
        }
        return this;
    }

    @Override
    public ICameraPreview setPreviewListener(
            ICameraPreviewData previewListener) {
        this.previewListener = previewListener;
        return this;
    }

    @Override
    public ICameraPreview startPreview() {
        cameraHandler.addListener(this);
        return this;
    }

    @Override
    public void setVisibility(boolean bool) {
        // Needs showPreview to have set glsPreview first. INVISIBLE keeps the surface's layout
        // space, unlike GONE.
        glsPreview.setVisibility(bool ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setVideoAlpha(float videoAlpha) {
        this.videoAlpha = videoAlpha;
        // Before a frame exists the value is only stored, and showBigVideo applies it later.
        if (bigVideo != null) {
            bigVideo.setFrameAlpha(this.videoAlpha);
        }
    }
}
