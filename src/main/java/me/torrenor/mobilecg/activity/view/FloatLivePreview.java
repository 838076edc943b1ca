/*
 * Shows a floating two-picture call preview on an OpenGL surface, with the peer's stream filling
 * the surface and the local camera in a small box at the top-right corner. showPreview registers a
 * renderer listener, and every onSurfaceChanged runs showVideo, which rebuilds both display items
 * and installs render adapters on CallService. Each adapter passes incoming frames to the preview
 * helper. When a frame differs from the cached one, a new border rectangle is computed and applied
 * on the GL thread through queueEvent. end() hands the renderers back to CallService.
 */
package me.torrenor.mobilecg.activity.view;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobilecg.activity.view.interfaces.IFloatLivePreview;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.call.VideoRenderAdapter;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.gameengine.opengl.GLFlipAnimation;
import me.torrenor.mobilecg.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.PreviewHelper;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IPreviewHelper;
import me.torrenor.voip.VoipImage;

public class FloatLivePreview implements IFloatLivePreview {
    /**
     * Copy of the last local frame; each incoming frame is compared with it so the border is
     * recomputed only when the helper reports a difference.
     */
    private VoipImage myLastViopImage = new VoipImage();
    private VoipImage peerLastVoipImage = new VoipImage();
    private GLBaseRenderer baseRenderer;
    private ICamera cameraHandler;
    private GLSurfaceView glSurfaceView;
    private YUVVideoDisplayItemImp myVideo;
    private YUVVideoDisplayItemImp peerVideo;
    /**
     * Surface size saved by onSurfaceChanged, later used to rebuild the base rectangles in the
     * size checks.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Last border rectangles applied; showVideo resets them to null, and Rect.equals(null) is
     * false, so the first computed rectangle is always applied.
     */
    private Rect lastMyRect;
    private Rect lastPeerRect;

    private IPreviewHelper previewHelper;

    @Override
    public void showPreview(ViewGroup parent, final GLBaseRenderer glBaseRenderer, GLSurfaceView videoSurfaceView) {
        baseRenderer = glBaseRenderer;
        glSurfaceView = videoSurfaceView;

        // Only onSurfaceChanged acts, so the display items exist only after the surface has
        // reported a size.
        baseRenderer.setListener(new GLBaseRenderer.StateListener() {
            @Override
            public void onDestroyed() {

            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                showVideo(width, height);

            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });

        glSurfaceView.requestRender();

        // The helper is built with this object, which it can call back through IFloatLivePreview.
        cameraHandler = CameraHandler.getInstance_(parent.getContext());
        previewHelper = PreviewHelper.getInstance_(parent.getContext().getApplicationContext(),
                this);
    }

    @Override
    public void handlePeerCameraStateChanged() {
    }

    @Override
    public void showPeerLastVideo(VoipImage lastVoipImage) {

    }

    @Override
    public void handleMyCameraChanged() {
    }

    @Override
    public void switch2Voice() {

    }

    @Override
    public void onStateChange() {
    }

    private void showVideo(int surfaceWidth, int surfaceHeight) {
        // Fresh caches and null rectangles make the first frame of each stream run a full size
        // check against the new surface size.
        myLastViopImage = new VoipImage();
        peerLastVoipImage = new VoipImage();
        lastMyRect = null;
        lastPeerRect = null;

        // The old item is removed before its replacement is added, so rebuilding on a size change
        // does not leave a second copy in the renderer.
        if (peerVideo != null) {
            baseRenderer.removeViews(peerVideo.getView());
        }

        // The peer item covers the whole surface, from (0,0) to (width,height).
        peerVideo = new YUVVideoDisplayItemImp(baseRenderer, surfaceWidth, surfaceHeight,
                new Rect(0, 0, surfaceWidth, surfaceHeight), 0);
        peerVideo.setHasVideo(true);
        peerVideo.addToRenderer(baseRenderer);

        if (myVideo != null) {
            baseRenderer.removeViews(myVideo.getView());
        }

        myVideo = new YUVVideoDisplayItemImp(baseRenderer, surfaceWidth, surfaceHeight,
                getSmallRect(surfaceWidth, surfaceHeight), 0);
        myVideo.setHasVideo(true);
        myVideo.addToRenderer(baseRenderer);


        CallService.getInstance().setMyRender(new VideoRenderAdapter() {
            @Override
            public void render(VoipImage voipImage, boolean fromMainStream) {
                // Frames can arrive before showVideo has run; they are dropped until myVideo
                // exists.
                if (myVideo == null) return;

                checkMyVideoSize(voipImage);

                previewHelper.render(glSurfaceView, myVideo, voipImage, true, false);
            }

            @Override
            public void startFlipAnimation(GLFlipAnimation.CallBack callBack) {
                // Outside the Living status, the callback is given a fixed angleChanged(0, 600,
                // 600) before the helper plays the flip on the local view.
                if (CallState.getInstance().isNotStatus(CallState.Status.Living)) {
                    callBack.angleChanged(0, 600, 600);
                }
                previewHelper.playFlipAnimator(myVideo.getView(), callBack);
            }

            @Override
            public void videoChanged(boolean isOpen) {
                showLastFrame();
            }
        });

        CallService.getInstance().setPeerRender(new VideoRenderAdapter() {
            @Override
            public void render(VoipImage voipImage, boolean fromMainStream) {
                // Only frames whose userId is 0 are drawn in the peer view; all others are
                // ignored.
                if (voipImage.userId != 0 || peerVideo == null) {
                    return;
                }

                checkPeerVideoSize(voipImage);
                previewHelper.render(glSurfaceView, peerVideo, voipImage, false, false);
            }

            @Override
            public void startFlipAnimation(GLFlipAnimation.CallBack callBack) {
                if (CallState.getInstance().isNotStatus(CallState.Status.Living)) {
                    callBack.angleChanged(0, 600, 600);
                }
                previewHelper.playFlipAnimator(peerVideo.getView(), callBack);
            }

            @Override
            public void videoChanged(boolean isOpen) {
                showLastFrame();
            }
        });

        handlePeerCameraStateChanged();
        handleMyCameraChanged();
        // Queues a draw of the stored last frames once both new items are registered.
        showLastFrame();
    }

    /**
     * Small box sized from the surface width. For example, a 1080x1920 surface gives viewWidth 270
     * and viewHeight (int)(270 * 1.4777778f) = 399, so the rectangle is (810, 0, 1080, 399),
     * anchored to the top-right corner.
     */
    private Rect getSmallRect(int surfaceWidth, int surfaceHeight) {
        int viewWidth = surfaceWidth / 4;
        int viewHeight = (int) (viewWidth * 1.4777778f);
        return new Rect(surfaceWidth - viewWidth, 0, surfaceWidth, viewHeight);
    }

    private void showLastFrame() {
        // queueEvent runs the helper on the GLSurfaceView's render thread, where the GL items are
        // drawn.
        glSurfaceView.queueEvent(() -> previewHelper.showLastFrame(glSurfaceView, myVideo, peerVideo));
    }

    @Override
    public void repaint() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void showLastFrame(GLYUVVideoFrame previewVideo, String videoName) {
        glSurfaceView.queueEvent(() -> previewHelper.showLastFrame(glSurfaceView, myVideo,
                peerVideo));
    }

    @Override
    public void end() {
        // Counterpart of the setMyRender and setPeerRender calls made in showVideo.
        CallService.getInstance().resetRender();
    }

    /**
     * Cheap comparison first. Only a differing frame is copied into the cache and run through
     * checkVideoSize with the small box as the base and the last applied rectangle.
     */
    private void checkMyVideoSize(VoipImage voipImage) {
        if (!previewHelper.voipImageEquals(voipImage, myLastViopImage)) {
            // Returning before the copy leaves the cache unchanged, so a later frame retries the
            // check.
            if (myVideo == null) {
                return;
            }
            previewHelper.copyVoipImage(voipImage, myLastViopImage);

            Rect old = getSmallRect(surfaceWidth, surfaceHeight);

            Rect rect = previewHelper.checkVideoSize(voipImage, old, lastMyRect, true);

            // Queues a border update only when the rectangle actually changed. lastMyRect is
            // updated at once on the calling thread, while the lambda captures this rect for the
            // GL thread.
            if (!rect.equals(lastMyRect)) {
                // 设置绘制边界
                glSurfaceView.queueEvent(() -> myVideo.setBorderRect(rect));

                lastMyRect = rect;
            }

        }
    }

    /**
     * Same flow as checkMyVideoSize, but the base rectangle is the full surface.
     */
    private void checkPeerVideoSize(VoipImage voipImage) {
        if (!previewHelper.voipImageEquals(voipImage, peerLastVoipImage)) {
            if (peerVideo == null) {
                return;
            }
            previewHelper.copyVoipImage(voipImage, peerLastVoipImage);

            Rect old = new Rect(0, 0, surfaceWidth, surfaceHeight);
            Rect rect = previewHelper.checkVideoSize(voipImage, old, lastPeerRect, true);

            if (!rect.equals(lastPeerRect)) {
                glSurfaceView.queueEvent(() -> peerVideo.setBorderRect(rect));
                lastPeerRect = rect;
            }

        }
    }
}
