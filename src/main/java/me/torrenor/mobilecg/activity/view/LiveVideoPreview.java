/*
 * Shows live video on a GLSurfaceView through a GLBaseRenderer. showPreview installs a renderer
 * state listener, attaches the surface view and, for role 5, starts the camera with this object as
 * its listener. A surface size change or a pending invalidate flag rebuilds the GL views: one main
 * frame plus one frame per line player, kept in lineVideoMap by csrc. Camera callbacks then route
 * frames by role. Role 5 draws local preview into the main frame and decoded frames into the
 * matching line frame, while role 6 draws decoded frames into the main frame.
 */
package me.torrenor.mobilecg.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobilecg.activity.view.interfaces.ILiveVideoPreview;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.call.LinePlayer;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseBoard;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.handler.PreviewHelper;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobilecg.handler.interfaces.IEventSender;
import me.torrenor.mobilecg.handler.interfaces.IPreviewHelper;
import me.torrenor.mobilecg.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobilecg.helper.LiveVideoHelper;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.voip.VoipImage;

public class LiveVideoPreview implements ILiveVideoPreview, ICameraVoipDataCallback {
    IEventSender eventSender;
    ICallService callService;
    IPreviewHelper previewHelper;
    CameraHandler cameraHandler;
    Context context;
    GLSurfaceView surfaceView;
    GLBaseRenderer renderer;
    /**
     * Last size reported by onSurfaceChanged, reused by the deferred rebuild in onDrawFrame and by
     * resetMainPreviewRect.
     */
    int surfaceWidth;
    int surfaceHeight;
    /**
     * Private copy made in linePlayerChanged; the list index of each player decides where its line
     * frame is placed.
     */
    LinkedList<LinePlayer> linePlayers;
    GLYUVVideoFrame mainVideoFrame;
    IVoipAndroidManager voipAndroidManager;
    /**
     * Reset to the whole surface on each size change; for role 1, resetMainPreviewRect replaces it
     * with the rect that checkVideoSize returns.
     */
    Rect mainVideoFrameRect;

    /**
     * Keys are csrc values, but decoded frames look up by userId, so a line frame is drawn only
     * when these two ids agree.
     */
    SparseArray<GLYUVVideoFrame> lineVideoMap = new SparseArray<>();

    public LiveVideoPreview(Context context) {
        this.context = context;
        init();
    }

    /**
     * Runs once from the constructor, so every collaborator is set before showPreview or any
     * callback uses it.
     */
    private void init() {
        cameraHandler = CameraHandler.getInstance_(context);
        previewHelper = PreviewHelper.getInstance_(context, this);
        voipAndroidManager = VoipAndroidManager.getInstance_(context);
        eventSender = EventSender.getInstance_();
        callService = CallService.getInstance();
    }

    /**
     * The surface view and renderer must be stored before the listener fires, because the rebuild
     * and render paths read these fields.
     */
    public void showPreview(ViewGroup previewContainer, GLBaseRenderer renderer, GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.renderer = renderer;

        renderer.setListener(new GLBaseRenderer.StateListener() {
            @Override
            public void onDestroyed() {

            }

            @Override
            public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl10, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                // The rect is set before initGLViews because the new main frame is built from it.
                mainVideoFrameRect = new Rect(0, 0, surfaceWidth, surfaceHeight);
                initGLViews(surfaceWidth, surfaceHeight);
            }

            @Override
            public void onDrawFrame(GL10 gl10) {

                // Rebuilds are deferred to the draw callback, so linePlayerChanged and
                // setInvalidate only set a flag. The flag is cleared before rebuilding, so a flag
                // set during the rebuild causes another rebuild on the next draw.
                if (invalidate) {
                    invalidate = false;
                    initGLViews(surfaceWidth, surfaceHeight);
                }

            }
        });

        previewContainer.addView(this.surfaceView);
        // Role 6 only shows the surface here, role 5 also starts the camera, and any other role
        // does nothing more.
        switch (LiveState.getInstance().getRole()) {
            case 6:
                break;
            case 5:
                startLive();
                break;
        }
    }

    private void initGLViews(int width, int height) {
        // The renderer is reset before new frames are added, so each rebuild starts from the
        // renderer's cleared state rather than stacking views.
        renderer.clear(false);

        mainVideoFrame = new GLYUVVideoFrame(renderer, width, height, mainVideoFrameRect, 0);
        // The main frame takes the orientation passed to setOrientation, whereas line frames
        // derive theirs from LiveState.
        mainVideoFrame.setOrientation(orientation);
        renderer.addViews(mainVideoFrame.getView());

        initLinePlayers(width, height);
    }

    private void initLinePlayers(int width, int height) {
        // The map is emptied even when linePlayers is null, so decoded frames for earlier csrcs
        // then find no frame.
        lineVideoMap.clear();
        if (linePlayers != null) {
            for (int i = 0; i < linePlayers.size(); i++) {
                // The rect depends on the index i, so reordering the players moves their frames.
                Rect rect = LiveVideoHelper
                        .getLineRect(i, width, height, LiveState.getInstance().getOrientation());

                GLYUVVideoFrame videoFrame = new GLYUVVideoFrame(renderer, width, height, rect, 0);
                // Line frames use orientation 2 when LiveState is horizontal and 1 otherwise.
                videoFrame.setOrientation(LiveState.getInstance().isHorizontal() ? 2 : 1);
                renderer.addViews(videoFrame.getView());

                lineVideoMap.put(linePlayers.get(i).getCsrc(), videoFrame);
            }
        }
    }

    @Override
    public void end() {
        CallService.getInstance().resetRender();
    }

    public void repaint() {
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Only role 5 draws local camera preview into the main frame; for other roles the image is
     * ignored.
     */
    public void onVoipPreviewDataCallback(VoipImage out) {
        if (out != null) {
            int role = LiveState.getInstance().getRole();
            switch (role) {
                case 6:
                    break;
                case 5:
                    previewHelper.render(surfaceView, mainVideoFrame, out, true, out.isFrontCamera);
                    if (mainVideoFrame != null) {
                        mainVideoFrame.setHasVideo(true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onVoipDecodedDataCallback(VoipImage out) {
        if (out != null) {
            int role = LiveState.getInstance().getRole();
            switch (role) {
                case 6:
                    if (mainVideoFrame != null) {
                        // For a horizontal layout with a front camera, 2 is added modulo 4; for
                        // example, rotation 3 becomes 1 and rotation 0 becomes 2.
                        if (LiveState.getInstance().isHorizontal() && out.isFrontCamera) {
                            out.rotation = (out.rotation + 2) % 4;
                        }
                        previewHelper.render(surfaceView, mainVideoFrame, out, false, out.isFrontCamera);
                        mainVideoFrame.setHasVideo(true);
                    }
                    break;
                case 5:
                    GLYUVVideoFrame videoFrame = lineVideoMap.get(out.userId);
                    if (videoFrame != null) {
                        if (LiveState.getInstance().isHorizontal()) {
                            // In a horizontal layout, 1 is first raised to 2 and then 3 is added
                            // modulo 4, giving 0→3, 1→1, 2→1 and 3→2.
                            if (out.rotation == 1) {
                                out.rotation = 2;
                            }
                            out.rotation = (out.rotation + 3) % 4;
                        }
                        previewHelper.render(surfaceView, videoFrame, out, false, out.isFrontCamera);
                        videoFrame.setHasVideo(true);
                    } else {
                        // No frame exists yet for this user. If the user is waiting, they are
                        // moved to the line players, joined to the group call and announced. The
                        // current image is not drawn.
                        LiveState liveState = LiveState.getInstance();
                        if (liveState.containWaitingLinePlayer(out.userId)) {
                            liveState.addLinePlayer(liveState.removeWaitingLinePlayer(out.userId));
                            voipAndroidManager.performerJoinInGroupCall(out.userId);
                            eventSender.sendLinePlayerChangeEvent();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void remoteVideoChanged(boolean enable) {

    }

    public boolean getIsMine() {
        LiveState state = LiveState.getInstance();
        return state.getRole() == 5;
    }

    public void stopLive() {
        // Reverses startLive: the listener is removed before the camera stops.
        cameraHandler.removeListener(this);
        cameraHandler.stopCamera(null);
    }

    @Override
    public void destroy() {
        // The renderer is stopped and then one more render is requested. Any exception is only
        // logged, so destroy never throws.
        try {
            if (renderer != null) {
                renderer.stop();
            }
            if (surfaceView != null) {
                surfaceView.requestRender();
            }
        } catch (Exception e) {
            Utils.debugFormat("%s destroy %s", LiveVideoPreview.class.getSimpleName(),
                    e.getMessage());
        }
    }

    @Override
    public void render(VoipImage image, boolean myVideo) {
        if (image != null) {
            try {
                // For role 1 the main rect is recomputed from every incoming image, so it tracks
                // changes in video size.
                if (LiveState.getInstance().getRole() == 1) {
                    resetMainPreviewRect(image);
                }
                hadFrame = true;
                // The rotation is changed on the caller's image object, so later readers of that
                // image see the raised value.
                if (orientation == 2) {
                    image.rotation += 1;
                }
                mainVideoFrame.render(image, myVideo, image.rotation, 0);
                mainVideoFrame.setHasVideo(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resetMainPreviewRect(VoipImage image) {
        // checkVideoSize receives the full-surface rect and the current border rect, and its
        // result is stored both in the field and on the frame.
        mainVideoFrameRect = previewHelper
                .checkVideoSize(image, new Rect(0, 0, surfaceWidth, surfaceHeight),
                        mainVideoFrame.getBorderRect(),
                        true);
        mainVideoFrame.setBorderRect(mainVideoFrameRect);
    }

    @Override
    public void startLive() {
        // The camera is started before this object is added as a listener.
        cameraHandler.startCamera(null, false, false);
        cameraHandler.addListener(this);
    }

    @Override
    public void linePlayerChanged(LinkedList<LinePlayer> linePlayers) {
        // The list is cloned so that later edits to the caller's list do not change the layout;
        // the rebuild happens on the next draw.
        this.linePlayers = (LinkedList<LinePlayer>) linePlayers.clone();
        invalidate = true;
    }

    @Override
    public void setHasVideo(boolean hasVideo) {
        mainVideoFrame.setHasVideo(hasVideo);
    }

    @Override
    public void setInvalidate(boolean invalidate) {
        this.invalidate = invalidate;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Set by setOrientation and applied to the main frame on each rebuild; value 2 also raises
     * image rotation in render.
     */
    @GLBaseBoard.Orientation
    int orientation;

    /**
     * Set by linePlayerChanged or setInvalidate and consumed by onDrawFrame.
     */
    boolean invalidate = false;
    boolean hadFrame = false;

}
