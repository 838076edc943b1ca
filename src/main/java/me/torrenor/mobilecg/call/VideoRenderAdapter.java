/*
 * Implements IVideoRender with an empty body in every method, so rendering, alpha, scale, blur,
 * flip animation and video-change calls all do nothing; a subclass may override only those it
 * needs.
 */
package me.torrenor.mobilecg.call;

import me.torrenor.mobilecg.gameengine.opengl.GLFlipAnimation;
import me.torrenor.voip.VoipImage;

public class VideoRenderAdapter implements IVideoRender{
    @Override
    public void update() {

    }

    @Override
    public void setAlpha(float alpha) {

    }

    @Override
    public void setScale(float scale) {

    }

    @Override
    public void startFlipAnimation(GLFlipAnimation.CallBack callBack) {

    }

    @Override
    public void setBlurRect(int left, int top, int right, int bottom) {

    }

    @Override
    public void render(VoipImage image, boolean isNew) {

    }

    @Override
    public void videoChanged(boolean enable) {

    }
}
