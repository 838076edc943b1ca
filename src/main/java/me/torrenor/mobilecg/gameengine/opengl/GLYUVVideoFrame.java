/*
 * Wraps a single GLYUVVideoView for callers. createViews builds that view from the frame's
 * rectangle, base point, YUV type and pixel size. The render, blur, scale, alpha, mask and
 * has-video calls all forward to views[0], so they depend on create() having filled views. update
 * hands control to an optional GLBaseFrameUpdateListener.
 */
package me.torrenor.mobilecg.gameengine.opengl;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import me.torrenor.voip.VoipImage;

public class GLYUVVideoFrame extends GLBaseFrame<GLYUVVideoView> implements MaskInterface {
    GLBaseFrameUpdateListener updateListener;
    private int yuvType;

    public GLYUVVideoFrame(GLBaseRenderer baseRenderer, int glSurfaceWidth, int glSurfaceHeight, Rect borderRect, int yuvType) {
        super(glSurfaceWidth, glSurfaceHeight, borderRect, baseRenderer);
        // yuvType is set before create() because createViews passes it to the view.
        this.yuvType = yuvType;
        create();
    }

    public GLYUVVideoFrame(GLBaseRenderer baseRenderer, int glSurfaceWidth, int glSurfaceHeight, Rect borderRect, Point basePoint, int yuvType) {
        super(glSurfaceWidth, glSurfaceHeight, borderRect, basePoint, baseRenderer);
        this.yuvType = yuvType;
        create();
    }

    public GLBaseFrameUpdateListener getUpdateListener() {
        return updateListener;
    }

    public void setUpdateListener(GLBaseFrameUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public GLYUVVideoView[] createViews() {
        RectF borderRectF = getBorderRectF();
        PointF basePointF = getBasePointF();
        // The view also receives the integer rectangle's width and height in pixels.
        return new GLYUVVideoView[]{new GLYUVVideoView(borderRectF, basePointF, this, yuvType, borderRect.width(), borderRect.height())};
    }

    @Override
    public void update() {
        // Without a listener, an update does nothing.
        if (updateListener != null) {
            updateListener.onUpdate();
        }
    }

    public int render(VoipImage image, boolean myVideo, int rotation, int cameraType, PointF center, float distance) {
        return views[0].render(image, myVideo, rotation, cameraType, center, distance);
    }

    public void render(byte[] yuv, int width, int height, boolean myVideo, int rotation, int cameraType, float fitRate, PointF center, float distance) {
        // The view receives height before width, the reverse of this method's parameter order.
        views[0].render(yuv, height, width, myVideo, rotation, cameraType, fitRate, center, distance);

    }

    public int render(VoipImage image, boolean myVideo, int rotation, int cameraType) {
        return views[0].render(image, myVideo, rotation, cameraType);
    }

    public void render(byte[] yuv, int width, int height, boolean myVideo, int rotation, int cameraType, float fitRate) {
        views[0].render(yuv, height, width, myVideo, rotation, cameraType, fitRate);
    }

    public void setBlurRect(float x1, float y1, float x2, float y2, int blurRadius) {
        views[0].setBlurRect(x1, y1, x2, y2, blurRadius);
    }

    public void setBlurRect(float x1, float y1, float x2, float y2) {
        // Uses a blur radius of 10.
        views[0].setBlurRect(x1, y1, x2, y2, 10);
    }

    public void setScale(float scale) {
        views[0].setScale(scale);
    }

    public int getYuvType() {
        return yuvType;
    }

    public void setYuvType(int yuvType) {
        // Stored so that createViews uses it. Any existing views are updated only when views is
        // non-null.
        this.yuvType = yuvType;
        if (views != null) {
            for (GLYUVVideoView view : views) {
                view.setYuvType(yuvType);
            }
        }
    }

    @Override
    public void setAlpha(float alpha) {
        views[0].setAlpha(alpha);
    }

    @Override
    public void setMaskBitmap(BitmapData bitmapData) {
        // Satisfies MaskInterface by loading the bitmap as the single view's mask texture.
        views[0].loadMaskTexture(bitmapData);
    }

    public void setHasVideo(boolean hasVideo) {
        views[0].setHasVideo(hasVideo);
    }
}
