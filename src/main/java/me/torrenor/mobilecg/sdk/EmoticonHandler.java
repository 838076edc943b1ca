/*
 * Supplies the emoticon panels as lists of tabs, with one list for small icon emoticons and one
 * for GIF emoticons. Each tab carries its own icon, given as a file path or a resource id, plus
 * the emoticon entries shown under it. Every entry has a name from EmoticonData. Small entries add
 * a local icon path. GIF entries add a thumbnail URL and a full URL.
 */
package me.torrenor.mobilecg.sdk;

import java.util.List;

//表情相关的接口需求
public interface EmoticonHandler {
    List<EmoticonTab<SmallEmotionData>> getSmallEmoticons();

    List<EmoticonTab<GifEmotionData>> getGifEmoticons();

    /**
     * Shared base that holds only the display name; the no-argument constructor leaves the name
     * null until setName is called.
     */
    abstract class EmoticonData {
        private String name;

        public EmoticonData() {
        }

        public EmoticonData(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    class SmallEmotionData extends EmoticonData {
        private String iconPath;

        public SmallEmotionData(String name, String iconPath) {
            super(name);
            this.iconPath = iconPath;
        }

        public SmallEmotionData() {
        }

        public String getIconPath() {
            return iconPath;
        }

        public void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }
    }

    /**
     * Keeps two URLs per GIF: thumbUrl for the preview and url for the full animation.
     */
    class GifEmotionData extends EmoticonData {
        private String thumbUrl;
        private String url;

        public GifEmotionData() {
        }

        public GifEmotionData(String name, String thumbUrl, String url) {
            super(name);
            this.thumbUrl = thumbUrl;
            this.url = url;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public void setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * The type parameter ties a tab to a single kind of entry, so a small-emoticon tab cannot hold
     * GIF entries.
     */
    class EmoticonTab<DATA extends EmoticonData> {
        private String tabIconPath;
        private int tabIconResId;
        private List<DATA> emoticonDatas;

        public EmoticonTab() {
        }

        /**
         * Leaves tabIconResId at 0; for example, new EmoticonTab("a.png", list) returns 0 from
         * getTabIconResId().
         */
        public EmoticonTab(String tabIconPath, List<DATA> emoticonDatas) {
            this.tabIconPath = tabIconPath;
            this.emoticonDatas = emoticonDatas;
        }

        /**
         * Leaves tabIconPath null, so readers must check which of the two icon fields was set.
         */
        public EmoticonTab(int tabIconResId, List<DATA> emoticonDatas) {
            this.tabIconResId = tabIconResId;
            this.emoticonDatas = emoticonDatas;
        }

        public String getTabIconPath() {
            return tabIconPath;
        }

        public void setTabIconPath(String tabIconPath) {
            this.tabIconPath = tabIconPath;
        }

        public List<DATA> getEmoticonDatas() {
            return emoticonDatas;
        }

        /**
         * Stores the given list reference as is, so later changes to that list show up in the tab.
         */
        public void setEmoticonDatas(List<DATA> emoticonDatas) {
            this.emoticonDatas = emoticonDatas;
        }

        public int getTabIconResId() {
            return tabIconResId;
        }

        public void setTabIconResId(int tabIconResId) {
            this.tabIconResId = tabIconResId;
        }
    }
}
