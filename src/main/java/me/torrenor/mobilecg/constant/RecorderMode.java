package me.torrenor.mobilecg.constant;

/**
 * 录音类型
 *
 * NORMAL 正常录音
 * SHARE 转发录音
 * LOCAL_CONTACT 本地通讯录选择录音提示
 */
public enum RecorderMode {
    /**
     * Only NORMAL is current; the other values are deprecated.
     */
    NORMAL,
    @Deprecated
    SHARE,
    @Deprecated
    LOCAL_CONTACT
}
