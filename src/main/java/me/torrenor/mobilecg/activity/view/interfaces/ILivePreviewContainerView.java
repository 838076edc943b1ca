/*
 * Container for live previews, moved vertically by a given Y value.
 */
package me.torrenor.mobilecg.activity.view.interfaces;

public interface ILivePreviewContainerView {
    /**
     * 首页和视频直播聊天侧滑导致的全局效果，不太推荐使用
     * 
     * @param y
     */
    public void handleLiveChatViewTranslationY(int y);
}
