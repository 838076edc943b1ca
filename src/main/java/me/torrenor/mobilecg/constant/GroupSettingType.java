/*
 * Treats a group setting int as a bit mask in which TOP is bit value 4 and NOT_DISTURB is 16. Each
 * set or unset method returns a new int with only that bit changed and leaves all other bits
 * alone.
 */
package me.torrenor.mobilecg.constant;

public class GroupSettingType {
    public final static int NORMAL          = 0;
    public final static int NOT_DISTURB     = 16;
    public final static int TOP             = 4;
    /**
     * 20 is TOP (4) plus NOT_DISTURB (16), so isTop and isNotDisturb both return true for it.
     */
    public final static int BOTH            = 20;

    public static boolean isTop(int groupSetting) {
        return (groupSetting & ((TOP))) > 0;
    }

    public static int setTop(int groupSetting) {
        return groupSetting | TOP;
    }

    public static int unsetTop(int groupSetting) {
        return groupSetting & (~TOP);
    }

    public static boolean isNotDisturb(int groupSetting) {
        return (groupSetting & ((NOT_DISTURB))) > 0;
    }

    public static int setNotDisturb(int groupSetting) {
        return groupSetting | NOT_DISTURB;
    }

    public static int unsetNotDisturb(int groupSetting) {
        return groupSetting & (~NOT_DISTURB);
    }
}
