/*
 * Treats a block setting int as a bit mask of GREY 1, BLACK 2, TOP 4 and STAR 8, so flags combine;
 * for example, 6 means black and top. Set methods OR the bit in, unset methods AND with its
 * complement, and is methods test the masked value for nonzero. All of them return a new value and
 * leave the other bits as they were.
 */
package me.torrenor.mobilecg.constant;

public class SettingType {
    public final static int NORMAL          = 0;
    public final static int GREY            = 1;
    public final static int BLACK           = 2;
    public final static int TOP             = 4;
    public final static int STAR            = 8;
    
    public static boolean isGrey(int blockSetting) {
        return (blockSetting & ((GREY))) > 0;
    }
    
    public static int setGrey(int blockSetting) {
        return blockSetting | GREY;
    }
    
    public static int unsetGrey(int blockSetting) {
        return blockSetting & (~GREY);
    }
        
    public static boolean isBlack(int blockSetting) {
        return (blockSetting & BLACK) > 0;
    }

    public static int setBlack(int blockSetting) {
        return blockSetting | BLACK;
    }

    public static int unsetBlack(int blockSetting) {
        return blockSetting & (~BLACK);
    }

    public static boolean isTop(int blockSetting) {
        return (blockSetting & TOP) > 0;
    }

    public static int setTop(int blockSetting) {
        return blockSetting | TOP;
    }

    /**
     * Example: unsetTop(13) computes 13 & ~4 = 9, clearing TOP and keeping GREY and STAR.
     */
    public static int unsetTop(int blockSetting) {
        return blockSetting & (~TOP);
    }

    public static boolean isStar(int blockSetting) {
        return (blockSetting & STAR) > 0;
    }

    public static int setStar(int blockSetting) {
        return blockSetting | STAR;
    }

    public static int unsetStar(int blockSetting) {
        return blockSetting & (~STAR);
    }


}
