/*
 * Lays out and drives call video on an OpenGL surface: the local camera, the peer camera and a
 * shared screen, each held by an InnerVideoObject whose frame sits in a rect computed from the
 * call state. showPreview hooks the renderer callbacks. A surface size change sets a flag, and the
 * next drawn frame rebuilds every frame in showVideo and registers render adapters with
 * CallService, which then push images into the matching object. Outside a live call the local
 * video fills the surface. When live, one video fills it and the other sits in a small corner
 * rect, and during screen share both share a strip above the screen. Touches drag the small rect
 * to a corner or swap the two videos with an animation, and rect updates are queued onto the GL
 * thread.
 */
package me.torrenor.mobilecg.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.interfaces.ILivePreview;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.call.VideoRenderAdapter;
import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.gameengine.opengl.GLFlipAnimation;
import me.torrenor.mobilecg.gameengine.opengl.GLSolidRectFrame;
import me.torrenor.mobilecg.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.PreviewHelper;
import me.torrenor.mobilecg.handler.SystemStatus;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IPreviewHelper;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.helper.LivePreviewGestureHelper;
import me.torrenor.mobilecg.helper.interfaces.ILivePreviewGestureHelper;
import me.torrenor.mobilecg.sdk.CGSDKClientImpl;
import me.torrenor.mobilecg.util.FileHandler;
import me.torrenor.mobilecg.util.ImagePackage;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.UiThreadExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IFileHandler;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipImage;

public class LivePreview extends AbstractLivePreview implements ILivePreview, View.OnTouchListener, View.OnLongClickListener, LivePreviewGestureHelper.CallBack {
    IConfig configHandler;
    IVoipAndroidManager voipAndroidManager;
    IFileHandler fileHandler;
    ISystemStatus systemStatus;
    IImageUtils imageUtils;
    ICallService callService;
    IPreviewHelper previewHelper;
    ILivePreviewGestureHelper livePreviewGestureHelper;

    boolean videoShowChanged = false;
    boolean isSurfaceDestroying = false;
    InnerVideoObject myVideoObject = null;
    InnerVideoObject peerVideoObject = null;
    InnerVideoObject screenVideoObject = null;
    private GLSolidRectFrame screenBackground;
    /**
     * Border rect of the shared-screen frame, saved by onPause. The screen object's
     * getContainerRect hands it out once and then nulls it.
     */
    private Rect screenRect;
    /**
     * Set by onSurfaceChanged and invalidate, and cleared by onDrawFrame after showVideo runs, so
     * the rebuild happens on the GL thread at the next drawn frame rather than inside the size
     * callback.
     */
    private boolean surfaceChanged;
    /**
     * Serialises showVideo, which replaces all three video frames and the background.
     */
    private Object videoShowLock = new Object();
    ImagePackage peerImagePackage;
    /**
     * True when the local video fills the surface and the peer sits in the small rect; false puts
     * the local video small.
     */
    boolean showMeInBig = false;
    GLSurfaceView surfaceView;
    GLBaseRenderer renderer;
    int surfaceWidth, surfaceHeight;
    long start = 0;
    /**
     * Size of the small rect. It starts at 1 and becomes a quarter of each surface dimension in
     * onSurfaceChanged, e.g. 1080x1920 gives 270x480.
     */
    int smallRectWidth = 1, smallRectHeight = 1;
    private SmallRectPosition smallRectPosition = SmallRectPosition.NE;
    /**
     * True while the swap animation runs. Both render adapters drop incoming frames then, so size
     * checks cannot overwrite the rects being animated.
     */
    private boolean switchAnimatorPlaying = false;
    private Point touchDownPosition = null;
    private Point touchUpPosition = null;
    private Point currentMovePosition = null;
    /**
     * smallRectMoved lasts until the next ACTION_DOWN so onClick can ignore the click that ends a
     * drag; smallRectMoving is cleared on ACTION_UP.
     */
    private boolean smallRectMoved = false;
    private boolean smallRectMoving = false;

    boolean myFrontCamera = true;


    protected LivePreview(Context context) {
        super(context);
    }

    /**
     * Returns a new instance on each call, not a shared one.
     */
    public static LivePreview getInstance_(Context context) {
        return new LivePreview(context);
    }

    @Override
    void init() {
        super.init();
        configHandler = ConfigHandler.getInstance_(context);
        voipAndroidManager = VoipAndroidManager.getInstance_(context);
        fileHandler = FileHandler.getInstance_(context);
        systemStatus = SystemStatus.getInstance_();
        imageUtils = ImageUtils.getInstance_(context);
        callService = CallService.getInstance();
        previewHelper = PreviewHelper.getInstance_(context, this);
        peerImagePackage = ImagePackage.getInstance_(context);
        livePreviewGestureHelper = LivePreviewGestureHelper.getInstance(context);
    }

    /**
     * Creates fresh objects with no frame yet. The local and peer objects are forced full screen
     * and follow the layout rects, while the screen object is not.
     */
    private void initVideoObjects() {
        myVideoObject = new InnerVideoObject(true) {

            @Override
            Rect getContainerRect() {
                return getMyPlainVideoRect();
            }
        };

        peerVideoObject = new InnerVideoObject(true) {

            @Override
            Rect getContainerRect() {
                return getPeerPlainVideoRect();
            }
        };

        screenVideoObject = new InnerVideoObject(false) {

            @Override
            Rect getContainerRect() {
                Rect result;
                // Returns the rect saved in onPause only once, then nulls it, so later size checks
                // fall back to the full area below the strip.
                if (screenRect != null) {
                    result = screenRect;
                    screenRect = null;
                } else {
                    result = getScreenRect();
                }

                return result;
            }
        };
    }

    @Override
    public void showPreview(ViewGroup container, GLBaseRenderer glBaseRenderer, GLSurfaceView glSurfaceView) {
        Utils.debugFormat("showPreview Object:%s", LivePreview.this.toString());
        smallRectPosition = SmallRectPosition.NE;
        this.surfaceView = glSurfaceView;
        this.renderer = glBaseRenderer;

        reset();

        glBaseRenderer.setListener(new GLBaseRenderer.StateListener() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                Utils.debugFormat("CallService LivePreview onSurfaceChanged %d %d", width, height);
                surfaceWidth = width;
                surfaceHeight = height;

                // Small rect is a quarter of each dimension, e.g. 1080x1920 gives 270x480.
                smallRectWidth = width / 4;
                smallRectHeight = height / 4;

                surfaceChanged = true;
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                if (surfaceChanged) {
                    // While the app is still marked as in the background, the flag stays set and
                    // the rebuild is retried on a later frame.
                    if (!MainApp.wasInBackground) {
                        showVideo();
                        surfaceChanged = false;
                    }
                }
            }

            @Override
            public void onDestroyed() {

            }
        });

        // Android throws when adding a view that already has a parent, so an attached surface is
        // reused as it is.
        if (glSurfaceView.getParent() == null) {
            container.addView(glSurfaceView);
        }

        // Before the call goes live the local camera fills the surface; once live it starts in the
        // small rect.
        if (CallState.getInstance().isLiving()) {
            setShowMeInBig(false);
        } else {
            setShowMeInBig(true);
        }

        glSurfaceView.requestRender();
    }

    @Override
    public void end() {
        Utils.debug("LivePreview end");
        CallService.getInstance().resetRender();
    }

    /**
     * Only updates the flag and the sizes requested from the VoIP layer. The on-screen rects
     * change through showVideo or the swap animation.
     */
    public void setShowMeInBig(boolean showMeInBig) {
        this.showMeInBig = showMeInBig;

        resetLocalVideo();
    }


    /**
     * Tells the VoIP side which video is large. Both are SMALL during screen share; otherwise the
     * one shown big gets LARGE. The aspect comes from the local layout rect, so it shifts with
     * showMeInBig and the call state.
     */
    private void resetLocalVideo() {
        Rect borderRect = getMyPlainVideoRect();
        if (CallState.getInstance().isScreenShare()) {
            voipAndroidManager.setLocalVideo(VoipAndroid.WindowSizeLevel.SMALL, previewHelper.getAspect(borderRect.width(), borderRect.height()));
            callService.setRemoteVideoLevel(VoipAndroid.WindowSizeLevel.SMALL);
        } else if (showMeInBig) {
            voipAndroidManager.setLocalVideo(VoipAndroid.WindowSizeLevel.LARGE, previewHelper.getAspect(borderRect.width(), borderRect.height()));
            callService.setRemoteVideoLevel(VoipAndroid.WindowSizeLevel.SMALL);
        } else {
            voipAndroidManager.setLocalVideo(VoipAndroid.WindowSizeLevel.SMALL, previewHelper.getAspect(borderRect.width(), borderRect.height()));
            callService.setRemoteVideoLevel(VoipAndroid.WindowSizeLevel.LARGE);
        }
    }

    private void reset() {
        // Resumes the preview stream and empties the renderer, so showVideo starts from no views.
        CallService.getInstance().resumePreview();

        renderer.clear(false);
    }


    @Override
    public void repaint() {
    }

    @Override
    public void onPause() {
        // Keeps the screen frame's current border so the next refit of the screen object can reuse
        // it once.
        if (screenVideoObject != null) {
            if (screenVideoObject.videoFrame != null) {
                screenRect = screenVideoObject.videoFrame.getBorderRect();
            }
        }
    }

    /**
     * Outside Living this returns an empty Rect, whose contains() is false for every point, so
     * touches never hit a small rect. When live, the small one is the local frame unless
     * showMeInBig is set.
     */
    public Rect getSmallRect() {
        CallState callState = CallState.getInstance();
        Rect result;
        if (callState.getStatus() != CallState.Status.Living) {
            result = new Rect();
        } else {
            if (!showMeInBig) {
                result = myVideoObject.videoFrame.getBorderRect();
            } else {
                result = peerVideoObject.videoFrame.getBorderRect();
            }
        }

        return result;
    }

    /**
     * Runs on the GL thread from onDrawFrame. Builds all frames from the current layout rects,
     * then registers the renderers. The peer renderer is only registered if the call is live at
     * this moment, which is why handleStartLiving invalidates to force a rebuild.
     */
    private void showVideo() {
        Utils.debugFormat("LivePreview showVideo width:%d,height:%d", surfaceWidth, surfaceHeight);

        synchronized (videoShowLock) {
            renderer.clear(false);

            initVideoObjects();

            // This local shadows the screenRect field, so the rect saved in onPause is not
            // consumed here.
            Rect screenRect = getScreenRect();
            Utils.debugFormat("LivePreview screen video rect: %s", screenRect);
            screenVideoObject.videoFrame = new YUVVideoDisplayItemImp(renderer,
                    surfaceWidth, surfaceHeight, screenRect, 0);
            // The screen frame and the black background above it stay inactive unless a screen
            // share is on; screenShareOnOff flips both.
            screenVideoObject.videoFrame.setActive(CallState.getInstance().isScreenShare());

            Rect screenBackgroundRect = new Rect(0, 0, surfaceWidth, getScreenTop());
            screenBackground = new GLSolidRectFrame(renderer, surfaceWidth, surfaceHeight, screenBackgroundRect, Color.BLACK);
            screenBackground.setActive(CallState.getInstance().isScreenShare());

            Rect myVideoRect = getMyPlainVideoRect();
            Utils.debugFormat("LivePreview my video rect: %s", myVideoRect);
            myVideoObject.videoFrame = new YUVVideoDisplayItemImp(renderer,
                    surfaceWidth, surfaceHeight, myVideoRect, 0);

            Rect peerVideoRect = getPeerPlainVideoRect();
            Utils.debugFormat("LivePreview peer video rect: %s", peerVideoRect);
            peerVideoObject.videoFrame = new YUVVideoDisplayItemImp(renderer,
                    surfaceWidth, surfaceHeight, peerVideoRect, 0);
            peerVideoObject.videoFrame.setHasVideo(true);
            myVideoObject.videoFrame.setHasVideo(true);
            screenVideoObject.videoFrame.setHasVideo(true);

            // Outside a live call, only the local frame is added to the renderer.
            if (CallState.getInstance().isLiving()) {
                screenVideoObject.videoFrame.addToRenderer(renderer);
                peerVideoObject.videoFrame.addToRenderer(renderer);
                screenBackground.addToRenderer(renderer);
            }
            myVideoObject.videoFrame.addToRenderer(renderer);

            // The video shown big is sent below first, then the background, then the screen video.
            // The order of these calls sets the final stacking of the three beneath the small
            // rect.
            if (showMeInBig) {
                renderer.bringViewTobottom(myVideoObject.videoFrame.getView()[0]);
            } else {
                renderer.bringViewTobottom(peerVideoObject.videoFrame.getView()[0]);
            }
            renderer.bringViewTobottom(screenBackground.getView()[0]);
            renderer.bringViewTobottom(screenVideoObject.videoFrame.getView()[0]);


            videoShowChanged = false;

            CallService.getInstance().setMyRender(new VideoRenderAdapter() {
                @Override
                public void render(VoipImage data, boolean isMine) {
                    // Frames are dropped during the swap animation so checkVideoSize cannot reset
                    // the animated rect.
                    if (!switchAnimatorPlaying) {
                        myVideoObject.render(data, isMine);
                    }
                }

                @Override
                public void startFlipAnimation(final GLFlipAnimation.CallBack callBack) {
                    // Outside a live call, the callback gets angleChanged(0, 600, 600) before the
                    // flip plays.
                    if (CallState.getInstance().isNotStatus(CallState.Status.Living)) {
                        callBack.angleChanged(0, 600, 600);
                    }
                    previewHelper.playFlipAnimator(myVideoObject.videoFrame.getView(), callBack);
                }

                @Override
                public void videoChanged(boolean isViewReady) {
                    // The last-frame refresh is skipped once the call is WaitingClose.
                    if (CallState.getInstance().getStatus() != CallState.Status.WaitingClose) {
                        showLastFrame();
                    }
                }
            });

            if (CallState.getInstance().isLiving()) {
                CallService.getInstance().setPeerRender(new VideoRenderAdapter() {
                    @Override
                    public void render(VoipImage data, boolean isMine) {
                        if (!switchAnimatorPlaying) {
                            // Peer images with userId 0 go to the peer camera frame. Any other id
                            // is treated as the shared screen, and its size is passed to the
                            // gesture helper before rendering.
                            if (data.userId == 0) {
                                peerVideoObject.render(data, isMine);
                            } else {
                                livePreviewGestureHelper.setCorrectWidth(previewHelper.getVideoWidth(data));
                                livePreviewGestureHelper.setCorrectHeight(previewHelper.getVideoHeight(data));
                                screenVideoObject.render(data, isMine);
                            }
                        }
                    }

                    @Override
                    public void startFlipAnimation(GLFlipAnimation.CallBack callBack) {
                        if (CallState.getInstance().isNotStatus(CallState.Status.Living)) {
                            callBack.angleChanged(0, 600, 600);
                        }
                        previewHelper.playFlipAnimator(peerVideoObject.videoFrame.getView(), callBack);
                    }

                    @Override
                    public void videoChanged(boolean isViewReady) {
                        showLastFrame();
                    }
                });
            }

            // Applies the current connection and camera states to the new frames.
            // handlePeerCameraStateChanged needs peerVideoObject.videoFrame, so it must follow the
            // frame creation above.
            handleConnectionChanged(CallState.getInstance().isConnBad());
            handlePeerCameraStateChanged();
            handleMyCameraChanged();

            // The gesture helper works on the screen frame inside the area below the strip, and
            // reports taps back through onSingleTap and onDoubleTap.
            livePreviewGestureHelper.setTargetFrame(screenVideoObject.videoFrame);
            livePreviewGestureHelper.setContainerRect(screenRect);
            livePreviewGestureHelper.setCallBack(this);

            showLastFrame();
        }
    }

    private Rect getScreenRect() {
        // Full width from the strip bottom to the surface bottom, e.g. 1080x1920 gives (0, 303,
        // 1080, 1920).
        int top = getScreenTop();
        int bottom = surfaceHeight;

        return new Rect(0, top, surfaceWidth, bottom);
    }

    // Height of the strip above the shared screen: half of a full-width 16:9 frame.
    public int getScreenTop() {
        return surfaceWidth * 9 / 2 / 16;
    }

    public void invalidate() {
        // Forces a full rebuild through showVideo at the next drawn frame.
        surfaceChanged = true;
    }

    @Override
    public void onStateChange() {
    }

    @Override
    public void onResume() {
        // Once the surface has a size and no screen share is on, re-docks the small rect at its
        // saved corner, recomputing the center from the current margin and status bar height.
        if (surfaceWidth > 0 && CallState.getInstance().isScreenShare() == false) {
            Point newPoint = getSmallRectCenter(smallRectPosition);
            dockSmallRect(newPoint.x, newPoint.y);
        }
    }

    /**
     * Pairs a frame with the metadata of the last image it rendered; each subclass supplies the
     * area the frame must fit.
     */
    abstract class InnerVideoObject {

        private YUVVideoDisplayItemImp videoFrame;
        private VoipImage lastImage = new VoipImage();
        private boolean isForceFullScreen;


        public InnerVideoObject(boolean isForceFullScreen) {
            this.isForceFullScreen = isForceFullScreen;
        }

        public void checkVideoSize(VoipImage voipImage, boolean isMine) {
            // Recomputes the border only when the helper reports that the image differs from
            // lastImage, so a steady stream costs one compare per frame. A changed local size also
            // re-sends the local aspect through resetLocalVideo.
            if (!previewHelper.voipImageEquals(voipImage, lastImage) && videoFrame != null) {
                previewHelper.copyVoipImage(voipImage, lastImage);
                Rect newRect = previewHelper.checkVideoSize(voipImage, getContainerRect(), videoFrame.getBorderRect(), isForceFullScreen);
                if (!newRect.equals(videoFrame.getBorderRect())) {
                    if (isMine) {
                        resetLocalVideo();
                    }
                    videoFrame.setBorderRect(newRect);
                }
            }
        }

        abstract Rect getContainerRect();

        public void clearGLView(GLBaseRenderer renderer) {
            if (videoFrame != null) {
                renderer.removeViews(videoFrame.getView());
            }
        }

        public void render(VoipImage data, boolean isMine) {
            // Images arriving before showVideo has assigned videoFrame are dropped.
            if (videoFrame != null) {
                checkVideoSize(data, isMine);

                previewHelper.render(surfaceView, videoFrame, data, isMine, false);
            }
        }

        public boolean isForceFullScreen() {
            return isForceFullScreen;
        }

        public void setForceFullScreen(boolean forceFullScreen) {
            isForceFullScreen = forceFullScreen;
        }

        /**
         * Refits the frame to its container using the last image. It is used when the layout
         * changes without a new image, such as a screen share toggle.
         */
        public void resetRect() {
            if (videoFrame != null) {
                Rect newRect = previewHelper.checkVideoSize(lastImage, getContainerRect(), videoFrame.getBorderRect(), isForceFullScreen);
                videoFrame.setBorderRect(newRect);
                surfaceView.requestRender();
            }
        }
    }

    @Override
    public void handleStartLiving() {
        // Puts the local video small and invalidates, so the rebuild adds the peer frame and
        // registers the peer renderer.
        setShowMeInBig(false);
        invalidate();
    }

    private Rect getPeerPlainVideoRect() {
        Rect peerRect;
        if (CallState.getInstance().isLiving()) {
            if (CallState.getInstance().isScreenShare()) {
                int onePx = context.getResources().getDimensionPixelSize(R.dimen.one_dp);
                // With width 1080 and a 3 px one_dp, the peer gets x 0..539 and the local video
                // 541..1080, both ending 3 px above the strip bottom at 303.
                peerRect = new Rect(0, 0, surfaceWidth / 2 - onePx / 2, getScreenTop() - onePx);
            } else if (!showMeInBig) {
                peerRect = getBigVideoRect(surfaceWidth, surfaceHeight);
            } else {
                Point point = getSmallRectCenter(smallRectPosition);
                peerRect = getSmallVideoRect(surfaceWidth, surfaceHeight, point.x, point.y);
            }
        } else {
            // Not live: a zero rect, so the peer frame has no area.
            peerRect = new Rect(0, 0, 0, 0);
        }

        return peerRect;
    }

    private Rect getMyPlainVideoRect() {
        Rect myRect;
        if (CallState.getInstance().isLiving()) {
            if (CallState.getInstance().isScreenShare()) {
                int onePx = context.getResources().getDimensionPixelSize(R.dimen.one_dp);
                myRect = new Rect(surfaceWidth / 2 + onePx / 2, 0, surfaceWidth, getScreenTop() - onePx);
            } else {
                if (showMeInBig) {
                    myRect = getBigVideoRect(surfaceWidth, surfaceHeight);
                } else {
                    Point point = getSmallRectCenter(smallRectPosition);
                    myRect = getSmallVideoRect(surfaceWidth, surfaceHeight, point.x, point.y);
                }

            }
        } else {
            // Before going live, the local preview covers the whole surface.
            myRect = new Rect(0, 0, surfaceWidth, surfaceHeight);
        }

        return myRect;
    }

    private Rect getRect(int width, int height, boolean useCostume, boolean isBig) {
        Rect peerRect;
        if (CallState.getInstance().getStatus().equals(CallState.Status.Living)) {
            if (isBig) {
                peerRect = getBigVideoRect(width, height);
            } else {
                Point point = getSmallRectCenter(smallRectPosition);
                peerRect = getSmallVideoRect(surfaceWidth, surfaceHeight, point.x, point.y);
            }
        } else {
            peerRect = new Rect(0, 0, width, height);
        }

        return peerRect;
    }

    /**
     * Corner the small rect docks to, by compass point; NE is top right.
     */
    enum SmallRectPosition {
        NW,
        NE,
        SW,
        SE
    }

    /**
     * Centers a box of the small-rect size on (x, y), e.g. center (905, 340) with 270x480 gives
     * (770, 100, 1040, 580).
     */
    private Rect getSmallVideoRect(int width, int height, int x, int y) {
        Rect rect;
        int left = x - smallRectWidth / 2;
        int top = y - smallRectHeight / 2;
        rect = new Rect(left, top, left + smallRectWidth, top + smallRectHeight);

        return rect;
    }

    /**
     * Top corners sit the margin plus status bar height below the top edge; bottom corners sit
     * only the margin above the bottom. E.g. width 1080, a 270x480 small rect, margin 40 and
     * status bar 60: NE is (1080-135-40, 240+40+60) = (905, 340).
     */
    private Point getSmallRectCenter(SmallRectPosition smallRectPosition) {
        Utils.debugFormat("getSmallRectCenter " + smallRectPosition);
        Point point = new Point();

        int statusBarHeight = 0;
        // Status bar height is only added from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = Utils.getStatusBarHeight(context);
        }
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.solrofen_chat_calling_hangup_btn_m);
        int minTop = context.getResources().getDimensionPixelOffset(R.dimen.solrofen_chat_calling_hangup_btn_m) + statusBarHeight;

        switch (smallRectPosition) {
            case NE:
                point.set(surfaceWidth - smallRectWidth / 2 - margin, smallRectHeight / 2 + minTop);
                break;
            case NW:
                point.set(smallRectWidth / 2 + margin, smallRectHeight / 2 + minTop);
                break;
            case SE:
                point.set(surfaceWidth - smallRectWidth / 2 - margin, surfaceHeight - margin - smallRectHeight / 2);
                break;
            case SW:
                point.set(smallRectWidth / 2 + margin, surfaceHeight - margin - smallRectHeight / 2);
                break;
        }

        return point;
    }

    private Rect getBigVideoRect(int width, int height) {
        return new Rect(0, 0, width, height);
    }

    @Override
    public void switchToLive() {
        handleStartLiving();
    }

    @Override
    public void switch2Voice() {
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Utils.debugFormat("---------> switch2Voice");
            }
        });
    }

    @Override
    public void handleMyCameraChanged() {
    }

    @Override
    public void handlePeerCameraStateChanged() {
        // A full 0..1 blur rect is set when isPeerPickup is true and an empty one otherwise, then
        // the peer video is re-rendered so the change shows.
        if (CallState.getInstance().isPeerPickup()) {
            peerVideoObject.videoFrame.setBlurRect(0f, 0f, 1f, 1f);
        } else {
            peerVideoObject.videoFrame.setBlurRect(0f, 0f, 0f, 0f);
        }
        CGSDKClientImpl.getInstance().reRenderPeerVideo();
    }

    @Override
    public void showPeerLastVideo(VoipImage voipImage) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false so the view's click handling still runs. The gesture helper sees
        // every event while live, but dragging is off during screen share.
        if (CallState.getInstance().isNotLiving()) {
            return false;
        }

        livePreviewGestureHelper.onTouchEvent(event);

        if (CallState.getInstance().isScreenShare()) {
            return false;
        }

        // On release, a drag docks the rect to a corner; a plain tap just turns continuous
        // rendering off.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpPosition = new Point((int) event.getX(), (int) event.getY());
            if (smallRectMoving) {
                dockSmallRect((int) event.getX(), (int) event.getY());
            } else {
                renderer.setAutoRenderer(false);
            }
            smallRectMoving = false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            smallRectMoved = false;
            currentMovePosition = new Point((int) event.getX(), (int) event.getY());
            touchDownPosition = new Point((int) event.getX(), (int) event.getY());
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            currentMovePosition.set((int) event.getX(), (int) event.getY());
            // A drag starts only when the finger has moved past TOUCH_SLOP from where it went down
            // and that down point was inside the small rect.
            if (Utils.getDistance(currentMovePosition, touchDownPosition) > Constant.TOUCH_SLOP && getSmallRect().contains(touchDownPosition.x, touchDownPosition.y)) {
                smallRectMoving = true;
                smallRectMoved = true;
            }

            if (smallRectMoving) {
                // Continuous rendering stays on while dragging so each move is drawn.
                renderer.setAutoRenderer(true);
                moveSmallRectTo((int) event.getX(), (int) event.getY());
            }
        }

        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    /**
     * Picks the corner of the quadrant holding the point, with ties on the vertical midline going
     * west. E.g. on 1080x1920, (600, 1500) has 600 > 540 and 1500 >= 960, so it docks SE.
     */
    private void dockSmallRect(int x, int y) {
        if (x <= surfaceWidth / 2) {
            if (y < surfaceHeight / 2) {
                smallRectPosition = SmallRectPosition.NW;
            } else {
                smallRectPosition = SmallRectPosition.SW;
            }
        } else {
            if (y < surfaceHeight / 2) {
                smallRectPosition = SmallRectPosition.NE;
            } else {
                smallRectPosition = SmallRectPosition.SE;
            }
        }

        Point point = getSmallRectCenter(smallRectPosition);
        playDockAnimator(point);
    }

    void playDockAnimator(Point target) {
        // Posted to the UI thread because ValueAnimator needs a Looper thread; moveSmallRectTo
        // then queues the actual rect updates onto the GL thread.
        UiThreadExecutor.runTask(() -> playDockAnimator_(target));
    }

    void playDockAnimator_(Point target) {
        // Skipped until showVideo has created both frames. Starts from the center of the small
        // rect as now drawn, eases to the target over 200 ms, then turns continuous rendering off.
        if (peerVideoObject.videoFrame != null && myVideoObject.videoFrame != null) {
            Rect current = getSmallRect();

            int startX = current.left + current.width() / 2;
            int startY = current.top + current.height() / 2;

            ValueAnimator animator = ValueAnimator.ofInt(0, 100);

            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                int position = Integer.parseInt(animation.getAnimatedValue().toString());
                // Linear step by percent, e.g. halfway from 200 to 905 gives (705 * 50) / 100 +
                // 200 = 552.
                int newX = ((target.x - startX) * position) / 100 + startX;
                int newY = ((target.y - startY) * position) / 100 + startY;
                moveSmallRectTo(newX, newY);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    renderer.setAutoRenderer(false);

                    super.onAnimationEnd(animation);
                }
            });

            animator.setDuration(200);
            animator.start();
        }
    }

    private void moveSmallRectTo(int x, int y) {
        // The rect is computed on the caller's thread and applied on the GL thread. The small
        // frame is the peer's when showMeInBig is set, otherwise the local one.
        Rect rect = getSmallVideoRect(surfaceWidth, surfaceHeight, x, y);
        surfaceView.queueEvent(() -> {
            if (showMeInBig) {
                if (peerVideoObject.videoFrame != null) {
                    peerVideoObject.videoFrame.setBorderRect(rect);
                }
            } else {
                if (myVideoObject.videoFrame != null) {
                    myVideoObject.videoFrame.setBorderRect(rect);
                }
            }
        });
    }

    public boolean onClick(View v) {
        // Consumes the click that ends a drag. Otherwise, a click whose down and up points both
        // fall inside the small rect swaps the videos.
        if (smallRectMoved) {
            return true;
        }

        if (touchDownPosition != null && touchUpPosition != null) {
            Rect smallRect = getSmallRect();
            if (smallRect != null) {
                if (smallRect.contains(touchDownPosition.x, touchDownPosition.y)
                        && smallRect.contains(touchUpPosition.x, touchUpPosition.y)) {
                    setShowMeInBig(!showMeInBig);
                    playPositionSwitchAnimation();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Called after showMeInBig is toggled. The video about to become small is raised first so it
     * stays visible over the one growing to full size. Both borders interpolate from their current
     * rects to their new layout rects over 300 ms, and frames are dropped until the animation
     * ends.
     */
    private void playPositionSwitchAnimation() {
        switchAnimatorPlaying = true;

        if (showMeInBig) {
            renderer.bringViewToTop(peerVideoObject.videoFrame.getView()[0]);
        } else {
            renderer.bringViewToTop(myVideoObject.videoFrame.getView()[0]);
        }

        Rect myRectStart = myVideoObject.videoFrame.getBorderRect();
        // checkVideoSize gets no image here, so the target comes from the layout rect and the
        // current border alone.
        Rect myTargetRect = previewHelper.checkVideoSize(null, getMyPlainVideoRect(), myVideoObject.videoFrame.getBorderRect(), myVideoObject.isForceFullScreen);
        Rect peerRectStart = peerVideoObject.videoFrame.getBorderRect();
        Rect peerTargetRect = previewHelper.checkVideoSize(null, getPeerPlainVideoRect(), peerVideoObject.videoFrame.getBorderRect(), peerVideoObject.isForceFullScreen);

        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            int index = (Integer) animation.getAnimatedValue();
            Rect myNewRect = getNewRect(myRectStart, myTargetRect, index, 100);
            Rect peerNewRect = getNewRect(peerRectStart, peerTargetRect, index, 100);

            myVideoObject.videoFrame.setBorderRect(myNewRect);
            peerVideoObject.videoFrame.setBorderRect(peerNewRect);
            surfaceView.requestRender();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                switchAnimatorPlaying = false;
            }
        });

        // Started on the UI thread; each update writes both borders and requests a redraw.
        UiThreadExecutor.runTask(() -> animator.start());
    }

    /**
     * Moves each edge index/sum of the way. Integer division truncates toward zero, so a left edge
     * going from 0 to 770 at 33/100 gives 254.
     */
    private Rect getNewRect(Rect start, Rect target, int index, int sum) {
        Rect newRect = new Rect();
        newRect.left = start.left + ((target.left - start.left) * index / sum);
        newRect.top = start.top + ((target.top - start.top) * index / sum);
        newRect.right = start.right + ((target.right - start.right) * index / sum);
        newRect.bottom = start.bottom + ((target.bottom - start.bottom) * index / sum);

        return newRect;
    }


    private void showLastFrame() {
        // Queued onto the GL thread so the helper works on the frames there.
        surfaceView.queueEvent(() -> previewHelper.showLastFrame(surfaceView, myVideoObject.videoFrame, peerVideoObject.videoFrame));
    }

    @Override
    public void showLastFrame(GLYUVVideoFrame frame, String owner) {
        showLastFrame();
    }

    public void handleConnectionChanged(boolean isBad) {
        showLastFrame();
    }

    public void onBackKeyPress() {
        // Queued onto the GL thread so the refit runs alongside drawing.
        surfaceView.queueEvent(() -> resetScreenRect());
    }

    public void screenShareOnOff(boolean on) {
        // Refits all three frames first, since each container rect reads isScreenShare, so
        // CallState must already report the new state. Then it shows or hides the screen and its
        // background.
        myVideoObject.resetRect();
        peerVideoObject.resetRect();
        screenVideoObject.resetRect();

        screenVideoObject.videoFrame.setActive(on);
        screenBackground.setActive(on);

        surfaceView.requestRender();
    }

    public void resetScreenRect() {
        screenVideoObject.resetRect();
    }

    @Override
    public void onDoubleTap() {
        // A double tap refits the shared screen to its area below the strip.
        resetScreenRect();
    }

    @Override
    public boolean onSingleTap(MotionEvent event) {
        boolean result = false;

        if (!CallState.getInstance().isScreenShare()) {
            if (CallState.getInstance().isLiving()) {
                if (getSmallRect().contains((int) event.getX(), (int) event.getY())) {
                    setShowMeInBig(!showMeInBig);
                    playPositionSwitchAnimation();
                    result = true;
                }
            }
        }

        return result;
    }
}
