/*
 * Reads two independent flag bits from a video info int: 1 means costume on and 2 means video on.
 * A value of 3 therefore passes both checks.
 */
package me.torrenor.mobilecg.constant;

public class GroupVideoInfo {
    public static final int VIDEO_COSTUME_STATUS = 1;
    public static final int VIDEO_STATUS = 2;

    public static boolean isCostumeEnable(int videoInfo) {
        return (videoInfo & VIDEO_COSTUME_STATUS) == VIDEO_COSTUME_STATUS;
    }

    public static boolean isVideoEnable(int videoInfo) {
        return (videoInfo & VIDEO_STATUS) == VIDEO_STATUS;
    }
}
