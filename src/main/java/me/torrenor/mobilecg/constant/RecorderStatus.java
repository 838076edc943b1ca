package me.torrenor.mobilecg.constant;

/**
 * 录音状态
 *
 * idle 闲置
 * starting 开始准备开始录音
 * recording 正在录音
 * stoping 正在停止录音
 * canceling 正在取消录音
 */
public enum RecorderStatus {
    /**
     * Lowercase names. name() returns these exact strings.
     */
    idle,
    starting,
    recording,
    stoping,
    canceling

}
