/*
 * Result codes an activity hands back. CANCEL is 0, equal to Android's Activity.RESULT_CANCELED;
 * the others are custom positive values.
 */
package me.torrenor.mobilecg.constant;

/**
 * startActivityForResult 时的result Code
 */
public class ResultCode {
    public static final int RESULT_LOGOUT = 101;//退出程序
    public static final int CANCEL = 0;
    public static final int SUCCESS = 200;
    public static final int EXIT_SUCC = 701;
    public static final int MODIFY_SUCC = 702;
    public static final int CALL = 703;
}
