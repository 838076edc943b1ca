/*
 * Shows the video preview for a call on a GL surface: a background rectangle with the local video
 * alone, or the local and peer videos side by side. showPreview attaches the surface, installs a
 * renderer listener and sets up the local video size. On each surface size change the listener
 * records the size and raises surfaceChanged. The next drawn frame then rebuilds the background
 * and both video items through initViews. setVideoRender installs render adapters that push
 * incoming frames into whichever myVideo and peerVideo items currently exist, so rebuilding the
 * items redirects video without registering the adapters again.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.interfaces.IChatPreview;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.call.VideoRenderAdapter;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseView;
import me.torrenor.mobilecg.gameengine.opengl.GLFlipAnimation;
import me.torrenor.mobilecg.gameengine.opengl.GLSolidRectFrame;
import me.torrenor.mobilecg.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.PreviewHelper;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IPreviewHelper;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipImage;

/**
 * 发送状态的视频预览层
 * <p/>
 * GLSurfaceView初始的时候大小是未知的，需要在显示的时候做修改
 */
public class ChatPreview extends AbstractLivePreview implements IChatPreview {

    /**
     * Raised by showPreview, onSurfaceChanged and invalidate, and cleared by onDrawFrame only
     * after initViews has run, so every raise leads to one rebuild on a later draw.
     */
    private boolean surfaceChanged;//surface尺寸改变了
    /**
     * Until the first onSurfaceChanged these hold Java's default 0, so rectangles computed before
     * then have zero or negative size.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    public IConfig configHandler;
    IVoipAndroidManager voipAndroidManager;
    ISystemStatus systemStatus;
    IEventSender eventSender;
    ICamera cameraHandler;
    ICallService callService;
    GLBaseRenderer renderer;
    IPreviewHelper previewHelper;
    GLSolidRectFrame background;
    YUVVideoDisplayItemImp peerVideo;
    YUVVideoDisplayItemImp myVideo;
    GLSurfaceView surfaceView;
    private int padding;
    private int livingPadding;

    protected ChatPreview(Context context) {
        super(context);
    }

    public static ChatPreview getInstance_(Context context) {
        return new ChatPreview(context);
    }

    @Override
    void init() {
        super.init();
        configHandler = ConfigHandler.getInstance_(context);
        voipAndroidManager = VoipAndroidManager.getInstance_(context);
        systemStatus = SystemStatus.getInstance_();
        eventSender = EventSender.getInstance_();
        cameraHandler = CameraHandler.getInstance_(context);
        callService = CallService.getInstance();
        previewHelper = PreviewHelper.getInstance_(context, this);
    }

    @Override
    public void showPreview(ViewGroup parent, GLBaseRenderer renderer, GLSurfaceView surfaceView) {
        // Dropping the old items makes loadBackground build a new background and keeps the render
        // adapters from drawing into stale items until loadVideo replaces them.
        peerVideo = null;
        myVideo = null;
        background = null;
        this.surfaceView = surfaceView;
        this.renderer = renderer;
        // padding is used only to shift the single local video up in the not-yet-connected layout,
        // while livingPadding is the gap around and between the two videos once connected.
        padding = context.getResources().getDimensionPixelOffset(R.dimen.solrofen_dimen_20);
        livingPadding = context.getResources().getDimensionPixelOffset(R.dimen.solrofen_dimen_4);
        CallService.getInstance().resumePreview();
        // Raising the flag here makes the first drawn frame build the views even if the surface
        // size never changes again.
        surfaceChanged = true;
        renderer.setListener(new GLBaseRenderer.StateListener() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                ChatPreview.this.surfaceWidth = width;
                ChatPreview.this.surfaceHeight = height;
                Utils.debugFormat("onSurfaceChanged %d,%d", width, height);
                surfaceChanged = true;
                eventSender.sendChatPreviewSurfaceChange(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // While the app is in the background the flag stays raised, so the rebuild waits
                // for the first frame drawn after returning.
                if (surfaceChanged && MainApp.wasInBackground == false) {
                    initViews(surfaceWidth, surfaceHeight);
                    surfaceChanged = false;
                }
            }

            @Override
            public void onDestroyed() {

            }
        });
        parent.addView(surfaceView);
        // The local video aspect comes from the layout as it stands now, which uses the stored
        // surface size and the current call state.
        Rect myRect = calculateVideoRect(true);
        voipAndroidManager.setLocalVideo(VoipAndroid.WindowSizeLevel.MEDIUM, previewHelper.getAspect(myRect.width(), myRect.height()));
        callService.setRemoteVideoLevel(VoipAndroid.WindowSizeLevel.MEDIUM);
    }

    @Override
    public void end() {
        CallService.getInstance().resetRender();
    }


    //初始化， 加载视频到页面上
    public void initViews(int width, int height) {
        Utils.debugFormat("ChatPreview initViews width:%d,height:%d", width, height);
        loadBackground(width, height);
        loadVideo(width, height);
        // Adapters are registered after loadVideo, so the first frames they receive already have
        // items to draw into.
        setVideoRender();
    }

    public void setVideoRender() {
        CallService.getInstance().setMyRender(new VideoRenderAdapter() {
            @Override
            public void render(VoipImage videoImage, boolean isMe) {
                if (myVideo != null) {
                    // The last argument is 0 for the front camera and 1 otherwise; the same
                    // mapping is used for the peer and for the peer's last frame.
                    myVideo.render(videoImage, true, videoImage.rotation, videoImage.isFrontCamera ? 0 : 1);
                }
            }

            @Override
            public void startFlipAnimation(GLFlipAnimation.CallBack callBack) {
                super.startFlipAnimation(callBack);
                // The local side runs no flip animation of its own and reports to the callback at
                // once.
                callBack.angleChanged(0, 600, 600);
            }

            @Override
            public void setBlurRect(int x, int y, int width, int height) {
                myVideo.setBlurRect(x, y, width, height);
            }
        });
        CallService.getInstance().setPeerRender(new VideoRenderAdapter() {
            @Override
            public void render(VoipImage videoImage, boolean isMe) {
                if (peerVideo != null) {
                    peerVideo.render(videoImage, false, videoImage.rotation, videoImage.isFrontCamera ? 0 : 1);
                }
            }

            @Override
            public void startFlipAnimation(GLFlipAnimation.CallBack callBack) {
                if (peerVideo != null) {
                    for (GLBaseView view : peerVideo.getView()) {
                        // Each peer view gets its own animation, and recovery at the end returns
                        // the view to its normal state when the flip finishes.
                        GLFlipAnimation animation = new GLFlipAnimation(1, 600, callBack);
                        animation.setIsRecoveryAtEnd(true);
                        view.startGLAnimation(animation);
                    }
                }
            }

            @Override
            public void setBlurRect(int x, int y, int width, int height) {
                peerVideo.setBlurRect(x, y, width, height);
            }
        });
        // Drawing the last peer frame straight away fills the peer area before new video arrives.
        showLastFrame();
    }

    /**
     * 把最后一帧显示出来
     */
    private void showLastFrame() {
        // Runs only during a live call; the callback receives an untyped result that is cast to
        // VoipImage.
        if (CallState.getInstance().isLiving()) {
            systemStatus.getLastPeerFrame(ret -> {
                VoipImage frame = (VoipImage) ret;
                if (peerVideo != null) {
                    peerVideo.render(frame, false, frame.rotation, frame.isFrontCamera ? 0 : 1);
                }
            });
        }
    }

    public void loadBackground(int width, int height) {
        // The background is created once per showPreview and reused on later size changes, with
        // setBorderRect resizing it to the whole surface.
        if (background == null) {
            int bg = context.getResources().getColor(R.color.solrofen_group_video_background);
            background = new GLSolidRectFrame(renderer, width, height, new Rect(0, 0, width, height), bg);
        }
        background.setActive(true);
        background.setBorderRect(0, 0, width, height);
        renderer.addViews(background.getView());
    }

    @Override
    public void handleMyCameraChanged() {
        // The callback draws the last local frame with the blur covering the whole item (0,0,1,1)
        // while the camera is inactive and no blur while it is active.
        systemStatus.getLastFrame(ret -> {
            VoipImage frame = (VoipImage) ret;
            if (myVideo != null) {
                if (cameraHandler.isActive()) {
                    myVideo.setBlurRect(0.0F, 0.0F, 0.0F, 0.0F);
                } else {
                    myVideo.setBlurRect(0.0F, 0.0F, 1.0F, 1.0F);
                }
                myVideo.render(frame, true, frame.rotation, 0);
            }
        });
    }

    @Override
    public void onStateChange() {

    }

    @Override
    public void switch2Voice() {

    }

    @Override
    public void showPeerLastVideo(VoipImage frame) {
        if (peerVideo != null) {
            // Unlike showLastFrame, this always passes 0 as the camera flag.
            peerVideo.render(frame, false, frame.rotation, 0);
        }
    }


    /**
     * 加载画面到surfaceView上
     */
    public void loadVideo(int width, int height) {
        // The old items' views are removed before new ones are built so the renderer does not keep
        // drawing items that are no longer referenced.
        if (myVideo != null) {
            renderer.removeViews(myVideo.getView());
        }
        if (peerVideo != null) {
            renderer.removeViews(peerVideo.getView());
        }
        // Each rectangle is passed both to the constructor and to setBorderRect, and both come
        // from the call state at rebuild time, so a state change needs another rebuild to change
        // the layout.
        myVideo = new YUVVideoDisplayItemImp(renderer, width, height, calculateVideoRect(true), 0);
        peerVideo = new YUVVideoDisplayItemImp(renderer, width, height, calculateVideoRect(false), 0);
        myVideo.setBorderRect(calculateVideoRect(true));
        peerVideo.setBorderRect(calculateVideoRect(false));
        myVideo.setNewActive(true);
        peerVideo.setNewActive(true);
        renderer.addViews(myVideo.getView());
        renderer.addViews(peerVideo.getView());
    }


    /**
     * 计算我自己和对方视频画面的位置
     * <p/>
     * 如果没接通，只显示我自己
     * 如果已接通，显示双画面
     */
    public Rect calculateVideoRect(boolean isMy) {
        // Before the call is live the local video is a 2:3 portrait box as tall as the surface and
        // centred horizontally; for example, with a surface of 1000x900 and padding 20 the box is
        // 600 wide, left is 200 and top is -10, giving (200,-10,800,890).
        int height = surfaceHeight;
        int width = surfaceHeight * 2 / 3;
        Rect videoRect;
        if (CallState.getInstance().isNotLiving()) {
            //通话未建立
            //只显示我的画面
            if (isMy) {
                int left = (surfaceWidth - width) / 2;
                int top = (surfaceHeight - height) / 2 - padding / 2;
                videoRect = new Rect(left, top, left + width, top + height);
            } else {
                // The peer gets an empty rectangle until the call is live.
                return new Rect(0, 0, 0, 0);
            }
        } else {
            //通话已建立
            //显示两个画面
            int innerPadding = livingPadding;
            // Three gaps are taken from the width, on the left, in the middle and on the right;
            // for example, with a surface of 1000x600 and a gap of 4, each video is 494x592, the
            // local one spans (4,4,498,596) and the peer's spans (502,4,996,596).
            width = (surfaceWidth - 3 * innerPadding) / 2;
            height = surfaceHeight - 2 * innerPadding;
            if (isMy) {
                videoRect = new Rect(innerPadding,
                        innerPadding,
                        innerPadding + width,
                        innerPadding + height);
            } else {
                // The peer's right edge is pinned to the surface width minus the gap, so any pixel
                // lost to integer division when halving goes to the peer video.
                videoRect = new Rect(2 * innerPadding + width,
                        innerPadding,
                        surfaceWidth - innerPadding,
                        innerPadding + height);
            }
        }
        return videoRect;
    }

    @Override
    public void handlePeerCameraStateChanged() {

    }

    @Override
    public void handleConnectionChanged(boolean disconnected) {
        if (peerVideo != null) {
            if (disconnected) {
                // A disconnection blurs the whole peer item with an extra argument of 10, and
                // reconnecting clears the blur; either way the last peer frame is drawn again so
                // the change shows at once.
                peerVideo.setBlurRect(0.0F, 0.0F, 1.0F, 1.0F, 10);
            } else {
                peerVideo.setBlurRect(0.0F, 0.0F, 0.0F, 0.0F);
            }
        }
        showLastFrame();
    }

    @Override
    public void invalidate() {
        // Only marks the layout as outdated; the views are rebuilt on the next drawn frame,
        // subject to the background check in onDrawFrame.
        surfaceChanged = true;
    }

    @Override
    public void showLastFrame(GLYUVVideoFrame frame, String uuid) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void repaint() {

    }
}
