/*
 * Int codes that tell group call events apart: created, info changed and finished.
 */
package me.torrenor.mobilecg.constant;

public interface GroupCallCommandType {
    public static final int GROUP_CALL_CREATE = 0;
    public static final int GROUP_CALL_INFO_CHANGED = 3;
    public static final int GROUP_CALL_FINISH = 4;
}
