/*
 * Chat live preview that can be invalidated and reacts to network connection changes.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

public interface IChatPreview extends IAbstractLivePreview {
    public void invalidate();

    /**
     * 在网络掉线的时候，将大图换成本地视频或者关闭本地视频；网络好的时候，恢复本地视频，重新获取远端视频。
     * 
     * @param connect
     */
    public void handleConnectionChanged(boolean connect);
}
