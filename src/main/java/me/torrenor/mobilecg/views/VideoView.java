/*
 * Displays either the local camera preview or decoded remote video on a GLSurfaceView. On attach
 * it registers with the shared camera handler, which sends VoipImage frames through two callbacks,
 * and the mine flag selects which one is rendered. Each time the GL surface reports its size, a
 * YUV display item is rebuilt at that size. A frame whose format differs from the previous one
 * updates the item's border, and every frame is then rendered through the preview helper. The last
 * frame is kept so that blur changes can redraw it and captureImage can save it as a JPEG. Views
 * created in code must go through build so that the layout gets inflated.
 */
package me.torrenor.mobilecg.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.activity.view.YUVVideoDisplayItemImp;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.handler.PreviewHelper;
import me.torrenor.mobilecg.handler.VoipAndroidManager;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobilecg.handler.interfaces.IPreviewHelper;
import me.torrenor.mobilecg.util.BackgroundExecutor;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.voip.VoipImage;

public class VideoView extends RelativeLayout implements ICameraVoipDataCallback {
    private GLSurfaceView glSurfaceView;

    /**
     * Ensures the layout is inflated only once, whether onFinishInflate is called by XML inflation
     * or by build.
     */
    private boolean alreadyInflated_ = false;

    ICamera cameraHandler;


    private int surfaceWidth;
    private int surfaceHeight;
    GLBaseRenderer renderer;
    private YUVVideoDisplayItemImp yuvVideo;

    Rect surfaceViewRect;
    boolean top = false;
    boolean attachedToWindow = false;
    Rect lastRect;
    IPreviewHelper previewHelper;
    boolean mine;

    boolean autoFullScreen = true;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public static VideoView build(Context context) {
        VideoView instance = new VideoView(context);
        // Views created in code never get onFinishInflate from the framework, so it is called
        // here.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            RelativeLayout.inflate(getContext(), R.layout.solrofen_view_float_video, this);
            // Must run before attach, because onAttachedToWindow and setVisibility use
            // glSurfaceView.
            onViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init() {
        cameraHandler = CameraHandler.getInstance_(getContext().getApplicationContext());
        previewHelper = PreviewHelper.getInstance_(getContext().getApplicationContext(), this);
    }


    public void onViewChanged(View hasViews) {
        glSurfaceView = (GLSurfaceView) hasViews.findViewById(R.id.glview_video);
        // The renderer's state listener reacts only to surface size changes; the other callbacks
        // are empty.
        renderer = new GLBaseRenderer(glSurfaceView, new GLBaseRenderer.StateListener() {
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
                surfaceViewRect = new Rect(0, 0, surfaceWidth, surfaceHeight);
                // Each size change throws away the previous display item and builds a new one
                // covering the whole surface.
                initVideo();
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        }, false);
    }


    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public void bringTop() {
        glSurfaceView.setZOrderMediaOverlay(true);
        top = true;
    }

    public void cancelTop() {
        glSurfaceView.setZOrderMediaOverlay(false);
        top = false;
    }

    private void initVideo() {
        if (yuvVideo != null) {
            renderer.removeViews(yuvVideo.getView());
        }
        yuvVideo = new YUVVideoDisplayItemImp(renderer, surfaceWidth, surfaceHeight,
                new Rect(0, 0, surfaceWidth, surfaceHeight), 0);
        yuvVideo.addToRenderer(renderer);
        // A fresh lastVoipImage and a null lastRect force the next frame to recompute the border.
        lastVoipImage = new VoipImage();
        lastRect = null;
        // Reapplies an alpha that setVideoAlpha may have only stored, because no display item
        // existed yet.
        yuvVideo.setAlpha(videoAplha);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        glSurfaceView.requestRender();
        cameraHandler.addListener(this);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels background tasks queued under the tag built from this view's id.
        BackgroundExecutor.cancelAll("view" + getId(), true);
        attachedToWindow = false;
        cameraHandler.removeListener(this);
    }


    @Override
    public void onVoipPreviewDataCallback(VoipImage out) {
        // Preview frames come from the local camera and are shown only when mine is set; decoded
        // frames are shown only when it is not.
        if (mine) {
            onVideoData(out);
        }
    }

    private void onVideoData(VoipImage data) {
        if (data != null) {
            // Kept even before the display item exists, so captureImage and setBlur can use frames
            // that arrive before the surface is ready.
            lastFrame = data;
            if (yuvVideo != null) {
                // Recompute the border only when the frame format changed
                if (!previewHelper.voipImageEquals(data, lastVoipImage)) {
                    previewHelper.copyVoipImage(data, lastVoipImage);
                    Rect newRect = previewHelper.checkVideoSize(data, surfaceViewRect, lastRect, autoFullScreen);
                    // lastRect starts as null, so newRect.equals(null) is false and the first
                    // frame always sets a border.
                    if (!newRect.equals(lastRect)) {
                        // The border is changed on the GL thread through queueEvent, because the
                        // renderer uses the display item there.
                        glSurfaceView.queueEvent(() -> yuvVideo.setBorderRect(newRect));
                        lastRect = newRect;
                    }
                }
                yuvVideo.setHasVideo(true);
                previewHelper.render(glSurfaceView, yuvVideo, data, mine, false);
            }
        }
    }

    public void resetVideo() {
        lastFrame = null;
        if (yuvVideo != null) {
            yuvVideo.setHasVideo(false);
            glSurfaceView.requestRender();
        }
    }

    VoipImage lastVoipImage = new VoipImage();

    @Override
    public void onVoipDecodedDataCallback(VoipImage out) {
        if (!mine) {
            onVideoData(out);
        }
    }

    @Override
    public void remoteVideoChanged(boolean enable) {
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            // A hidden surface leaves the media-overlay layer; it returns there when shown again
            // only if bringTop was called.
            glSurfaceView.setZOrderMediaOverlay(false);
        } else {
            if (top) {
                glSurfaceView.setZOrderMediaOverlay(true);
            }
        }
        glSurfaceView.setVisibility(visibility);
    }

    float videoAplha = 1.0f;

    public void setVideoAlpha(float alpha) {
        this.videoAplha = alpha;
        if (yuvVideo != null) {
            yuvVideo.setAlpha(alpha);
        }
    }

    public void setBlur(boolean blur) {
        if (blur) {
            if (yuvVideo != null) {
                yuvVideo.setBlurRect(0, 0, 1, 1);
            }
        } else {
            if (yuvVideo != null) {
                yuvVideo.setBlurRect(0, 0, 0, 0);
            }
        }
        // Redraws the last frame so the blur change shows without waiting for new video; if
        // lastFrame is null, this does nothing.
        onVideoData(lastFrame);
    }

    VoipImage lastFrame = null;

    public void captureImage(File imageFile) throws IOException {
        if (lastFrame != null) {
            // The local copy keeps decoding and rotation on one frame even if a new frame replaces
            // lastFrame in the meantime.
            VoipImage tempFrame = lastFrame;
            Bitmap image = VoipAndroidManager.getInstance_(getContext()).createBitmapWithVoipImage(tempFrame);
            Utils.debug("captureImage " + tempFrame.rotation);
            // Rotation codes 1, 2 and 3 become 90, 180 and -90 degrees; any other value leaves the
            // bitmap as decoded.
            switch (tempFrame.rotation) {
                case 1:
                    image = rotateBitmap(image, 90);
                    break;
                case 2:
                    image = rotateBitmap(image, 180);
                    break;
                case 3:
                    image = rotateBitmap(image, -90);
                    break;
                default:
                    break;
            }
            // Save the frame as a JPEG into imageFile
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                // Quality 80. The try-with-resources closes the stream even if compress throws;
                // with no lastFrame, the file is never opened.
                image.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
    }

    private Bitmap rotateBitmap(Bitmap image, int degree) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        // Passing true asks for filtering, for a smoother result when the bitmap is rotated.
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    public void setAutoFullScreen(boolean autoFullScreen) {
        this.autoFullScreen = autoFullScreen;
    }

}
