/*
 * Describes one entry of a function menu: a title, a numeric code, an icon, a disabled flag, and
 * whether the entry is used during a video call. The icon is given either as an icon-font
 * character or as a resource id. Each constructor sets only one of these and leaves the other
 * null, so a reader can tell which form applies by checking which one is non-null.
 */
package me.torrenor.mobilecg.bean;

public class FunctionMenuData {

    private String title;
    private String iconFontChar;
    /**
     * Integer rather than int so that it stays null when the icon-font constructor is used.
     */
    private Integer iconResId;
    private int code;
    /**
     * Starts as false and changes only through setDisable.
     */
    private boolean disable;
    private boolean useInVideoLiving; //是否在视频通话中使用

    public FunctionMenuData(String title, String iconFontChar, int code, boolean useInVideoLiving) {
        this.title = title;
        this.iconFontChar = iconFontChar;
        this.code = code;
        this.useInVideoLiving = useInVideoLiving;
    }

    public FunctionMenuData(String title, int iconResId, int code, boolean useInVideoLiving) {
        this.title = title;
        this.iconResId = iconResId;
        this.code = code;
        this.useInVideoLiving = useInVideoLiving;
    }

    public boolean isUseInVideoLiving() {
        return useInVideoLiving;
    }

    public void setUseInVideoLiving(boolean useInVideoLiving) {
        this.useInVideoLiving = useInVideoLiving;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconFontChar() {
        return iconFontChar;
    }

    public void setIconFontChar(String iconFontChar) {
        this.iconFontChar = iconFontChar;
    }

    public Integer getIconResId() {
        return iconResId;
    }

    public void setIconResId(Integer iconResId) {
        this.iconResId = iconResId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }
}
