/*
 * Millisecond duration constants plus a shared formatter that renders epoch milliseconds as
 * "yyyy-MM-dd HH:mm" in the default time zone.
 */
package cn.v5.peiwan.bug;

import java.text.SimpleDateFormat;

/**
 * EasyBoss 时间相关工具辅助类
 */
public class EasyTimeUtils {
    public static final int SECOND = 1000;
    public static final int MINUTE = 1000 * 60;
    public static final int HOUR = 1000 * 60 * 60;
    public static final int ONE_DAY = HOUR * 24;
    /**
     * 72 hours is 259,200,000 ms, which still fits in an int.
     */
    public static final int HOUR_72 = HOUR * 72;


    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static String getFormatedDate(long date){

        return dateFormat.format(date);

    }
}
