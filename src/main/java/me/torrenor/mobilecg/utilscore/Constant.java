package me.torrenor.mobilecg.utilscore;

/**
 * Flags of the util code. DEBUG_LOG and SD_CARD are inherited, so Utils reads the same log switch
 * that CGSDKClient.logSetting sets.
 */
public class Constant extends me.torrenor.mobilecg.constant.Constant {

    /**
     * Extra util logging; printed only when DEBUG_LOG is on as well.
     */
    public static boolean UTIL_LOG_OPEN = false;
}
