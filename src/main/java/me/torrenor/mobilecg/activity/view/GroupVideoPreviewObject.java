/*
 * Holds the state of one group video tile: its display item, background frame, animator,
 * rectangles, member, and status flags for pause, bad connection, camera side and last render
 * time. Most members only store and return values. setViewsBorderRect and addToRenderer forward to
 * whichever of the background and video frame are set, skipping null ones.
 */
package me.torrenor.mobilecg.activity.view;

import android.graphics.Rect;

import me.torrenor.mobilecg.gameengine.opengl.GLAnimator;
import me.torrenor.mobilecg.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobilecg.gameengine.opengl.GLSolidRectFrame;
import me.torrenor.mobilecg.model.MemberInfo;

/**
 * 群视频聊天成员
 */
public class GroupVideoPreviewObject {
    private YUVVideoDisplayItemImp videoFrame;
    // 按照视频传来的宽高调整后的大小
    private Rect scaledRect;
    // 视频传来的原始宽高
    private Rect originRect;
    private GLSolidRectFrame background;
    private MemberInfo memberInfo;
    private GLAnimator animator;
    private long lastRender;


    private boolean lastFrameIsFront;

    /**
     * 网络状况是否不好
     */
    private boolean connectionBad;

    /**
     * 原图大小的区域
     */
    private Rect realRect;


    private boolean videoPause = false;


    /**
     * -1 until setFrontCamera is called.
     */
    private int frontCamera = -1;

    public YUVVideoDisplayItemImp getVideoFrame() {
        return videoFrame;
    }

    /**
     * Returns this so the call can be chained.
     */
    public GroupVideoPreviewObject setVideoFrame(YUVVideoDisplayItemImp videoFrame) {
        this.videoFrame = videoFrame;
        return this;
    }

    public Rect getScaledRect() {
        return scaledRect;
    }

    public void setScaledRect(Rect scaledRect) {
        this.scaledRect = scaledRect;
    }

    public Rect getOriginRect() {
        return originRect;
    }

    public void setOriginRect(Rect originRect) {
        this.originRect = originRect;
    }

    public void setMemberInfo(MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }

    /**
     * Both the video frame and the background receive originRect, which keeps them the same size.
     */
    public void setViewsBorderRect(Rect originRect, Rect scaledRect) {
        if (videoFrame != null) {
            videoFrame.setBorderRect(originRect);
        }

        if (background != null) {
            background.setBorderRect(originRect);
        }
    }

    public GLSolidRectFrame getBackground() {
        return background;
    }

    public void setBackground(GLSolidRectFrame background) {
        this.background = background;
    }

    public GLAnimator getAnimator() {
        return animator;
    }

    public void setAnimator(GLAnimator animator) {
        this.animator = animator;
    }

    /**
     * The background is registered with the renderer before the video frame.
     */
    public void addToRenderer(GLBaseRenderer videoRenderer) {
        if (background != null) {
            background.addToRenderer(videoRenderer);
        }

        if (videoFrame != null) {
            videoFrame.addToRenderer(videoRenderer);
        }

    }

    public void setLastFrameIsFront(boolean lastFrameIsFront) {
        this.lastFrameIsFront = lastFrameIsFront;
    }

    public boolean isLastFrameIsFront() {
        return lastFrameIsFront;
    }

    public void setLastRender(long lastRender) {
        this.lastRender = lastRender;
    }

    public long getLastRender() {
        return lastRender;
    }

    public void setConnectionBad(boolean connectionBad) {
        this.connectionBad = connectionBad;
    }

    public boolean isConnectionBad() {
        return connectionBad;
    }

    public Rect getRealRect() {
        return realRect;
    }

    public void setRealRect(Rect realRect) {
        this.realRect = realRect;
    }

    public void setVideoPause(boolean videoPause) {
        this.videoPause = videoPause;
    }

    public boolean isVideoPause() {
        return videoPause;
    }

    public int getFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(int frontCamera) {
        this.frontCamera = frontCamera;
    }
}
