/*
 * Draws and lays out the call's video views. showLastFrame handles the local and peer frames
 * separately: for each, it shows either the last VoipImage held by SystemStatus or the avatar,
 * sets the blur region from camera state and CallState's connection quality, and then asks the
 * GLSurfaceView to render once. When the avatar's cache file is missing, checkAvatar starts a
 * download whose callback asks the view, through the livePreview proxy, to redraw. The other
 * methods are standalone helpers: rotation-aware video size, fitting a video into a container
 * rectangle, comparing and copying VoipImage geometry, a flip animation per view, and an aspect
 * value scaled by 1024.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;

import java.io.File;

import me.torrenor.mobilecg.activity.view.interfaces.IAbstractLivePreview;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseView;
import me.torrenor.mobilecg.gameengine.opengl.GLFlipAnimation;
import me.torrenor.mobilecg.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IPreviewHelper;
import me.torrenor.mobilecg.handler.interfaces.ISystemStatus;
import me.torrenor.mobilecg.util.ImageUtils;
import me.torrenor.mobilecg.util.ReflectInterfaceProxy;
import me.torrenor.mobilecg.util.Utils;
import me.torrenor.mobilecg.util.interfaces.IImageUtils;
import me.torrenor.voip.VoipImage;

public class PreviewHelper implements IPreviewHelper {
    private Context context_;

    private Object view_;
    IConfig configHandler;
    ISystemStatus systemStatus;
    IImageUtils imageUtils;

    private boolean getPeerLastFrame;
    private boolean getMyLastFrame;

    /**
     * Returns a new helper on each call; view_ is the object that livePreview later wraps.
     */
    public static PreviewHelper getInstance_(Context context, Object view) {
        return new PreviewHelper(context, view);
    }

    private PreviewHelper(Context context, Object view){
        context_ = context;
        view_ = view;
        init_();
    }

    private void init_() {
        init();
        // Exposes view_ as IAbstractLivePreview through ReflectInterfaceProxy, so the
        // avatar-loaded callback in checkAvatar can call back into the view.
        livePreview = (IAbstractLivePreview) ReflectInterfaceProxy.newInstance(IAbstractLivePreview.class, view_);
    }

    void init() {
        configHandler = ConfigHandler.getInstance_(context_);
        systemStatus = SystemStatus.getInstance_();
        imageUtils = ImageUtils.getInstance_(context_);
    }


    IAbstractLivePreview livePreview;

    @Override
    public void showLastFrame(GLSurfaceView glSurfaceView, GLYUVVideoFrame myPlainVideo, GLYUVVideoFrame peerPlainVideo) {
        // Either frame may be null and is then skipped; requestRender is still called once at the
        // end.
        if (myPlainVideo != null) {
            showLastFrame(myPlainVideo, systemStatus.getLastFrame(), CallState.getInstance().isMyCameraOpen(), true, configHandler.getAvatarUrl());
        }
        if (peerPlainVideo != null) {
            showLastFrame(peerPlainVideo, systemStatus.getLastPeerFrame(),
                    CallState.getInstance().isPeerCameraOpen(), false, CallState.getInstance().getPeerAvatar());
        }
        glSurfaceView.requestRender();
    }

    private void showLastFrame(GLYUVVideoFrame videoFrame, VoipImage lastImage, boolean camerOpen, boolean isMine, String avatarUrl) {
        // With the camera off, the whole frame (0,0,1,1) is blurred and the avatar is drawn
        // instead of any last image. With the camera on, the peer's image is blurred while
        // CallState reports a bad connection, but the local image never is. With no image at all,
        // the frame is blurred and the avatar is shown.
        if (!camerOpen) {
            videoFrame.setBlurRect(0.0f, 0.0f, 1.0f, 1.0F);
            showAvatar(videoFrame, avatarUrl, null, isMine);
        } else {
            if (lastImage != null) {
                if (isMine || !CallState.getInstance().isConnBad()) {
                    videoFrame.setBlurRect(0f, 0f, 0f, 0f);
                } else {
                    videoFrame.setBlurRect(0f, 0f, 1.0f, 1.0f);
                }
            } else {
                videoFrame.setBlurRect(0f, 0f, 1.0f, 1.0f);
            }
            showAvatar(videoFrame, avatarUrl, lastImage, isMine);
        }
    }

    private void showAvatar(GLYUVVideoFrame videoFrame, String avatarUrl, VoipImage lastImage, boolean isMine) {
        if (lastImage == null) {
            showBlurAvatar(videoFrame, avatarUrl);
        } else {
            // The last argument is 0 for a front-camera image and 1 otherwise.
            videoFrame.render(lastImage, isMine, lastImage.rotation, lastImage.isFrontCamera ? 0 : 1);
        }
    }

    @Override
    public void showBlurAvatar(GLYUVVideoFrame myFrame, String avatarUrl) {
        // Starts a fetch only if the avatar's cache file is missing, and does not wait for it. The
        // render below still runs with whatever convertImageToVoipImage yields now, and the fetch
        // callback triggers a redraw later.
        checkAvatar(avatarUrl, myFrame);
        myFrame.render(imageUtils.convertImageToVoipImage(avatarUrl), false, 0, 0);
    }

    private void checkAvatar(String avatarUrl, GLYUVVideoFrame videoFrame) {
        String avatarFile = imageUtils.getFrescoImageCacheFileName(avatarUrl);
        if (!(new File(avatarFile)).exists()) {
            imageUtils.getBitmapByUrl(avatarUrl, 0, 0, (url, bitmap) -> {
                Utils.debug("CheckAvatar load avatar");
                livePreview.showLastFrame(videoFrame, avatarUrl);
            });
        }
    }

    @Override
    public void render(GLSurfaceView glSurfaceView, GLYUVVideoFrame yuvView, VoipImage data, boolean myVideo, boolean forceRefresh) {
        if (yuvView != null) {
            // Only yuvView and data are used. data must be non-null whenever yuvView is, since its
            // fields are read.
            yuvView.render(data, myVideo, data.rotation, data.isFrontCamera ? 0 : 1);
        }
    }

    @Override
    public Rect checkVideoSize(VoipImage voipImage, Rect containerRect, Rect lastRect, boolean forceFullScreen) {
        // With neither a new image nor a previous rect, the container is returned unchanged.
        // Otherwise the new image's size takes priority over lastRect's.
        if (voipImage != null || lastRect != null) {

            int videoWidth = voipImage == null ? lastRect.width() : getVideoWidth(voipImage);
            int videoHeight = voipImage == null ? lastRect.height() : getVideoHeight(voipImage);

            containerRect = getVideoRect(videoWidth, videoHeight, containerRect, forceFullScreen);
        }
        return containerRect;
    }

    @Override
    public int getVideoWidth(VoipImage voipImage){
        // Rotation values 0 and 2 keep the stored orientation and any other value swaps the sides.
        // For example, a 640x480 image with rotation 1 reports width 480 and height 640.
        return (voipImage.rotation == 0 || voipImage.rotation == 2) ? voipImage.width : voipImage.height;
    }

    @Override
    public int getVideoHeight(VoipImage voipImage){
        return (voipImage.rotation == 0 || voipImage.rotation == 2) ? voipImage.height : voipImage.width;
    }

    private Rect getVideoRect(int videoWidth, int videoHeight, Rect containerRect, boolean forceFullScreen) {
        float widthRatio = containerRect.width() * 1.0f / videoWidth;
        float heightRatio = containerRect.height() * 1.0f / videoHeight;

        // Full screen is honored only when the quotient of the two ratios lies strictly between
        // 0.6 and 1.4. A 720x1280 video in a 1080x1920 container gives ratios 1.5 and 1.5,
        // quotient 1, so the container is returned as is; otherwise the video is fitted.
        if (forceFullScreen && heightRatio / widthRatio > 0.6f && heightRatio / widthRatio < 1.4f) {
            return containerRect;
        } else {
            return correctRect(videoWidth, videoHeight, containerRect);
        }
    }

    @Override
    public Rect correctRect(int videoWidth, int videoHeight, Rect containerRect) {
        float widthRatio = containerRect.width() * 1.0f / videoWidth;
        float heightRatio = containerRect.height() * 1.0f / videoHeight;
        int renderWidth, renderHeight;
        // Scales by the smaller ratio so the whole video fits, then centers it. Example: 640x480
        // in a 1080x1920 container at the origin gives ratios 1.6875 and 4.0, so renderHeight is
        // 810, top 555, bottom 1365, and the result is (0, 555, 1080, 1365).
        if (widthRatio > heightRatio) {
            renderWidth = (int) (videoWidth * heightRatio);
            renderHeight = containerRect.height();
        } else {
            renderHeight = (int) (videoHeight * widthRatio);
            renderWidth = containerRect.width();
        }

        int left = containerRect.left + (containerRect.width() - renderWidth) / 2;
        int right = containerRect.left + containerRect.width() - (containerRect.width() - renderWidth) / 2;
        int top = containerRect.top + (containerRect.height() - renderHeight) / 2;
        int bottom = containerRect.top + containerRect.height() - (containerRect.height() - renderHeight) / 2;

        return new Rect(left, top, right, bottom);
    }

    @Override
    public boolean voipImageEquals(VoipImage o1, VoipImage o2) {
        // Compares only size, rotation and camera side, not pixels, and any null argument gives
        // false. These are exactly the fields copyVoipImage copies, so after a copy the two images
        // compare equal.
        return o1 != null && o2 != null && o1.width == o2.width && o1.height == o2.height && o1.rotation == o2.rotation && o1.isFrontCamera == o2.isFrontCamera;
    }

    @Override
    public void copyVoipImage(VoipImage src, VoipImage target) {
        target.width = src.width;
        target.height = src.height;
        target.rotation = src.rotation;
        target.isFrontCamera = src.isFrontCamera;
    }

    @Override
    public void playFlipAnimator(GLBaseView[] glBaseViews, GLFlipAnimation.CallBack callBack) {
        for (GLBaseView glBaseView : glBaseViews) {
            // Each view gets its own animation object with the 600L argument, all sharing the same
            // callback, and each is set to recover at the end.
            GLFlipAnimation glFlipAnimation = new GLFlipAnimation(1, 600L, callBack);
            glFlipAnimation.setIsRecoveryAtEnd(true);
            glBaseView.startGLAnimation(glFlipAnimation);
        }
    }

    @Override
    public int getAspect(int width, int height) {
        if (width != 0 && height != 0) {
            // Height over width as an integer scaled by 1024, e.g. 1920x1080 gives 1080*1024/1920
            // = 576. When either side is 0, the fixed value 1513 is returned instead of dividing.
            return height * 1024 / width;
        }
        return 1513;
    }


}
