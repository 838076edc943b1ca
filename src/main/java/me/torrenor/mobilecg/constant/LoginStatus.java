/*
 * Login state as an int: 0 not logged in, 1 logging in, 2 logged in.
 */
package me.torrenor.mobilecg.constant;

public class LoginStatus {
    public final static int NO = 0; // 未登录
    public final static int ING = 1; // 正在登录
    public final static int YES = 2; //已经登录
}
