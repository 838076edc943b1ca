/*
 * Message extra type as an int: 0 for a plain message, 1 for an @ mention.
 */
package me.torrenor.mobilecg.constant;

public interface MessageExtraTypeValue {
    int NORMAL = 0; //普通消息
    int AT_MSG = 1; //@消息
}
