/*
 * Draws a two-tile video preview, own camera and peer, on an OpenGL surface during a call.
 * showPreview attaches the surface, requests small local and remote video sizes and installs a
 * renderer state listener. A surface size change or a repaint sets invalidate, and the next
 * onDrawFrame on the GL thread rebuilds the background and both tiles through initViews. Incoming
 * frames reach the render adapters installed in setVideoRender; these adapters resize a tile's
 * border when the image shape changes and pass drawing to the preview helper. Work that touches GL
 * objects is posted with surfaceView.queueEvent, so showPreview must run before showLastFrame or
 * handleConnectionChanged, which dereference surfaceView.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.interfaces.IChatPresentationPreview;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.call.VideoRenderAdapter;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseView;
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
import me.torrenor.mobilecg.model.MemberInfo;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipImage;

public class ChatPresentationPreview implements IChatPresentationPreview {
    GLBaseRenderer renderer;

    Context context;
    private GLSolidRectFrame background;
    int surfaceWidth;
    int surfaceHeight;
    GLSurfaceView surfaceView;
    /**
     * Own and peer tiles; both stay null until the first initViews, and every callback that draws
     * into them checks for null first.
     */
    GroupVideoPreviewObject myPreviewObject;
    GroupVideoPreviewObject peerPreviewObject;
    /**
     * Gap in pixels around and between the six layout columns, read in showPreview.
     */
    private int padding;


    IConfig configHandler;
    IVoipAndroidManager voipAndroidManager;
    ISystemStatus systemStatus;
    IImageUtils imageUtils;
    ICallService callService;
    IPreviewHelper previewHelper;


    private ChatPresentationPreview(Context context) {
        this.context = context;
        init();
    }

    /**
     * Builds a new instance on every call, each with its own collaborators from init.
     */
    public static ChatPresentationPreview getInstance_(Context context) {
        return new ChatPresentationPreview(context);
    }


    void init() {
        configHandler = ConfigHandler.getInstance_(context);
        voipAndroidManager = VoipAndroidManager.getInstance_(context);
        systemStatus = SystemStatus.getInstance_();
        imageUtils = ImageUtils.getInstance_(context);
        callService = CallService.getInstance();
        // The preview helper receives this instance, so the two are linked both ways.
        previewHelper = PreviewHelper.getInstance_(context, this);
    }

    @Override
    public void showPreview(ViewGroup container, GLBaseRenderer glRenderer, GLSurfaceView glView) {
        surfaceView = glView;
        renderer = glRenderer;
        // Padding has to be read before any rect is computed, because calculateMyRect and
        // calculatePeerRect both use it.
        padding = context.getResources().getDimensionPixelOffset(R.dimen.solrofen_group_video_member_border);
        CallService.getInstance().resumePreview();
        glRenderer.setListener(new GLBaseRenderer.StateListener() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                // Both flags are set here; invalidate is consumed by onDrawFrame on the GL thread,
                // and surfaceChanged makes loadBackground build a new full-surface background for
                // the new size.
                surfaceChanged = true;
                invalidate = true;
                Utils.debugFormat("ChatPresentationPreview onSurfaceChanged width : %d,height : %d", width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // views are rebuilt on the GL thread once the surface size is known
                if (invalidate) {
                    invalidate = false;
                    // Runs on the GL thread, so the frames created in initViews are built and
                    // added to the renderer on the thread that draws them.
                    initViews(surfaceWidth, surfaceHeight);
                }
            }

            @Override
            public void onDestroyed() {

            }
        });
        container.addView(glView);
        // The aspect given to the local video is taken from the own tile's rect at the surface
        // size known at this moment.
        Rect myRect = calculateMyRect();
        voipAndroidManager.setLocalVideo(VoipAndroid.WindowSizeLevel.SMALL, previewHelper.getAspect(myRect.width(), myRect.height()));
        callService.setRemoteVideoLevel(VoipAndroid.WindowSizeLevel.SMALL);
    }

    boolean surfaceChanged = false;

    /**
     * Resetting both cached images makes the first frame after a rebuild count as a size change,
     * so each new tile gets its border rect computed again.
     */
    private void initViews(int width, int height) {
        myLastViopImage = new VoipImage();
        peerLastVoipImage = new VoipImage();
        loadBackground(width, height);
        Rect myRect = calculateMyRect();
        Rect peerRect = calculatePeerRect();
        myPreviewObject = newVideoObject(getMemberInfo(true), myRect);
        peerPreviewObject = newVideoObject(getMemberInfo(false), peerRect);
        setVideoRender();
        handlePeerCameraStateChanged();
        handleMyCameraChanged();
        showLastFrame();
    }

    private MemberInfo getMemberInfo(boolean isMy) {
        return new MemberInfo(0, isMy);
    }

    public GroupVideoPreviewObject newVideoObject(MemberInfo mi, Rect originRect) {
        GroupVideoPreviewObject videoObject = new GroupVideoPreviewObject();
        videoObject.setOriginRect(originRect);
        // The tile keeps its own copy of the member info rather than the passed object.
        videoObject.setMemberInfo(new MemberInfo(mi.getId(), mi.isSelf()));
        Utils.debugFormat("BaseGroupVideoPreview newVideoObject %s", mi.toString());
        loadObjectBackground(videoObject);
        // The video is inset by one dp on every side, so the background rect shows as a thin
        // border; e.g. origin (340,10,495,290) with border 3 gives video (343,13,492,287).
        int border = (int) context.getResources().getDimension(R.dimen.one_dp);
        loadBigVideo(videoObject, new Rect(originRect.left + border,
                originRect.top + border, originRect.right - border, originRect.bottom - border));
        return videoObject;
    }

    protected void loadObjectBackground(GroupVideoPreviewObject videoPreviewObject) {
        // Background colour fills the tile's whole origin rect behind the video frame.
        videoPreviewObject.setBackground(new GLSolidRectFrame(
                renderer, surfaceWidth, surfaceHeight, videoPreviewObject.getOriginRect(), context.getResources().getColor(R.color.solrofen_A2)));
        videoPreviewObject.getBackground()
                .addToRenderer(renderer);
    }


    protected void loadBigVideo(GroupVideoPreviewObject videoObject, Rect rect) {
        videoObject.setVideoFrame(new YUVVideoDisplayItemImp(
                renderer, surfaceWidth, surfaceHeight, rect, 0));
        videoObject.getVideoFrame().setActive(true);
        videoObject.getVideoFrame().setHasVideo(true);
        videoObject.getVideoFrame().addToRenderer(renderer);
    }

    private void loadBackground(int width, int height) {
        // Recreated only when missing or after a surface size change; in both cases the frame is
        // added to the renderer again below.
        if (background == null || surfaceChanged) {
            background = new GLSolidRectFrame(
                    renderer, width, height, new Rect(0, 0, surfaceWidth, surfaceHeight), context.getResources().getColor(R.color.solrofen_group_video_background));
        }
        background.addToRenderer(renderer);
    }


    private boolean invalidate;



    /**
     * Installs the own and peer frame callbacks on the call service, then applies the current
     * connection state, which redraws the last frames.
     */
    public void setVideoRender() {
        CallService.getInstance()
                .setMyRender(new VideoRenderAdapter() {
                    @Override
                    public void render(VoipImage image, boolean isQuality) {
                        // Frames that arrive before initViews has built the tile are dropped.
                        if (myPreviewObject != null && myPreviewObject.getVideoFrame() != null) {
                            checkMyVideoSize(image);
                            previewHelper.render(surfaceView, myPreviewObject.getVideoFrame(), image, true, false);
                        }
                    }

                    @Override
                    public void startFlipAnimation(final GLFlipAnimation.CallBack callBack) {
                        // Own video gets no real flip; the callback is told at once that the angle
                        // is 0 with 600 ms values.
                        super.startFlipAnimation(callBack);
                        callBack.angleChanged(0.0F, 600L, 600L);
                    }

                    @Override
                    public void videoChanged(boolean isCameraOpen) {
                        showLastFrame();
                    }
                });
        CallService.getInstance()
                .setPeerRender(new VideoRenderAdapter() {
                    @Override
                    public void render(VoipImage image, final boolean isQuality) {
                        if (peerPreviewObject != null && peerPreviewObject.getVideoFrame() != null) {
                            checkPeerVideoSize(image);
                            previewHelper.render(surfaceView, peerPreviewObject.getVideoFrame(), image, false, false);
                        }
                    }

                    @Override
                    public void startFlipAnimation(final GLFlipAnimation.CallBack callBack) {
                        if (peerPreviewObject != null && peerPreviewObject.getVideoFrame() != null) {
                            // One flip animation is started per GL view of the peer frame, each of
                            // which returns the view to its starting state when it ends.
                            for (GLBaseView glBaseView : peerPreviewObject.getVideoFrame().getView()) {
                                final GLFlipAnimation flipAnimation = new GLFlipAnimation(1, 600L, callBack);
                                flipAnimation.setIsRecoveryAtEnd(true);
                                glBaseView
                                        .startGLAnimation(flipAnimation);
                            }
                        }
                    }

                    @Override
                    public void videoChanged(boolean isCameraOpen) {
                        showLastFrame();
                    }

                    @Override
                    public void setBlurRect(int l, int t, int r, int b) {
                    }
                });
        handleConnectionChanged(CallState.getInstance()
                .isConnBad());
    }

    /**
     * Last own image seen, used only to detect a change in image shape between frames.
     */
    private VoipImage myLastViopImage = new VoipImage();

    private void checkMyVideoSize(VoipImage voipImage) {
        // Work runs only when the image differs from the cached one by the helper's comparison, so
        // a run of same-sized frames costs one check each.
        if (!previewHelper.voipImageEquals(voipImage, myLastViopImage)
                && myPreviewObject != null
                && myPreviewObject.getVideoFrame() != null) {
            previewHelper.copyVoipImage(voipImage, myLastViopImage);
            // The helper fits the image into the tile's origin rect, taking the current real rect
            // into account.
            Rect newRect = previewHelper.checkVideoSize(voipImage, myPreviewObject.getOriginRect(), myPreviewObject.getRealRect(),true);
            if (!newRect.equals(myPreviewObject.getRealRect())) {
                // The border change is posted to the GL thread, but the real rect is updated at
                // once on the calling thread, so the next frame compares against the new value.
                surfaceView.queueEvent(() -> myPreviewObject.getVideoFrame().setBorderRect(newRect));
                myPreviewObject.setRealRect(newRect);
            }
        }
    }

    private VoipImage peerLastVoipImage = new VoipImage();

    private void checkPeerVideoSize(VoipImage voipImage) {
        if (!previewHelper.voipImageEquals(voipImage, peerLastVoipImage)
                && peerPreviewObject != null
                && peerPreviewObject.getVideoFrame() != null) {
            previewHelper.copyVoipImage(voipImage, peerLastVoipImage);
            // Same steps as the own tile, applied to the peer tile and its cached image.
            Rect newRect = previewHelper.checkVideoSize(voipImage, peerPreviewObject.getOriginRect(), peerPreviewObject.getRealRect(), true);
            if (!newRect.equals(peerPreviewObject.getRealRect())) {
                surfaceView.queueEvent(() -> peerPreviewObject.getVideoFrame().setBorderRect(newRect));
                peerPreviewObject.setRealRect(newRect);
            }
        }
    }

    // The surface is split into six columns; own video takes the third one.
    private Rect calculateMyRect() {
        // Seven paddings surround six columns; e.g. width 1000, height 300, padding 10 gives width
        // (1000-70)/6 = 155 and height 280, then right = 165*3 = 495, so the rect is
        // (340,10,495,290).
        int width = (surfaceWidth - padding * 7) / 6;
        int height = surfaceHeight - padding * 2;
        int right = (padding + width) * 3;
        int top = padding;
        return new Rect(right - width, top,
                right, top + height);
    }

    // The peer's video takes the fourth of the six columns.
    private Rect calculatePeerRect() {
        int width = (surfaceWidth - padding * 7) / 6;
        int height = surfaceHeight - padding * 2;
        // With the same numbers right = 165*4 = 660, giving (505,10,660,290); exactly one padding
        // separates it from the own tile.
        int right = (padding + width) * 4;
        int top = padding;
        return new Rect(right - width, top,
                right, top + height);
    }


    @Override
    public void end() {
        // Removes the frame callbacks installed by setVideoRender from the call service.
        CallService.getInstance()
                .resetRender();
    }


    @Override
    public void onPause() {


    }

    @Override
    public void onResume() {

    }



    @Override
    public void repaint() {
        // Only sets the flag; the rebuild happens on the next onDrawFrame.
        invalidate = true;
    }

    @Override
    public void invalidate() {

    }



    @Override
    public void handlePeerCameraStateChanged() {

    }

    @Override
    public void showPeerLastVideo(VoipImage peerVideo) {
        // The last argument is 0 for a front-camera image and 1 otherwise; the image's own
        // rotation is passed through unchanged.
        if (peerPreviewObject != null && peerPreviewObject.getVideoFrame() != null)
            peerPreviewObject.getVideoFrame()
                    .render(peerVideo, true, peerVideo.rotation, peerVideo.isFrontCamera ? 0 : 1);
    }

    @Override
    public void handleMyCameraChanged() {

    }

    @Override
    public void switch2Voice() {
        // Only the tile backgrounds are deactivated; the video frames keep their active state.
        if (myPreviewObject != null)
            myPreviewObject.getBackground().setActive(false);
        if (peerPreviewObject != null)
            peerPreviewObject.getBackground().setActive(false);
    }

    @Override
    public void handleConnectionChanged(boolean isBadConnection) {
        showLastFrame();
    }

    @Override
    public void onStateChange() {

    }

    @Override
    public void showLastFrame(GLYUVVideoFrame lastFrame, String title) {
        // Both parameters are ignored; this does the same work as the private showLastFrame below.
        surfaceView.queueEvent(() -> {
            // The fields are copied into locals on the GL thread, so the null check and the helper
            // call see the same two objects.
            GroupVideoPreviewObject myPreviewObject = ChatPresentationPreview.this.myPreviewObject;
            GroupVideoPreviewObject peerPreviewObject = ChatPresentationPreview.this.peerPreviewObject;
            if (myPreviewObject != null && peerPreviewObject != null) {
                previewHelper.showLastFrame(surfaceView, myPreviewObject.getVideoFrame(), peerPreviewObject.getVideoFrame());
            }
        });
    }

    private void showLastFrame() {
        // Posted to the GL thread because the helper draws into the tiles' GL frames; nothing is
        // done until both tiles exist.
        surfaceView.queueEvent(() -> {
            GroupVideoPreviewObject myPreviewObject = ChatPresentationPreview.this.myPreviewObject;
            GroupVideoPreviewObject peerPreviewObject = ChatPresentationPreview.this.peerPreviewObject;
            if (myPreviewObject != null && peerPreviewObject != null) {
                previewHelper.showLastFrame(surfaceView, myPreviewObject.getVideoFrame(), peerPreviewObject.getVideoFrame());
            }
        });
    }
}
