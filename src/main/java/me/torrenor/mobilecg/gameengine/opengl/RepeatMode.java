package me.torrenor.mobilecg.gameengine.opengl;

/**
 * 帧动画播放方式
 */
public interface RepeatMode {
    /**
     * 返回字典中帧的位置
     */
    int getFramePos(int frames, int count, int frameCount);
}
