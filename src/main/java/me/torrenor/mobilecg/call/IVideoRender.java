/*
 * Defines a video drawing target that receives VoipImage frames and exposes scale, alpha,
 * blur-rectangle and flip-animation controls.
 */
package me.torrenor.mobilecg.call;

import me.torrenor.mobilecg.gameengine.opengl.GLFlipAnimation;
import me.torrenor.voip.VoipImage;

public interface IVideoRender {
    /**
     * isRemote tells peer frames apart from local camera frames.
     */
    public void render(VoipImage image, boolean isRemote);

    public void setScale(float rate);

    public void videoChanged(boolean isCameraVideoChange);

    public void update();

    public void startFlipAnimation(GLFlipAnimation.CallBack callBack);

    /**
     * Set the alpha value of the render
     *
     * @param alpha 黑屏0 正常1
     */
    void setAlpha(float alpha);

    public void setBlurRect(int left, int top, int right, int bottom);

}
