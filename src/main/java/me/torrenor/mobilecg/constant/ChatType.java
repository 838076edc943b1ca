/*
 * Two constants: FRIEND and GROUP.
 */
package me.torrenor.mobilecg.constant;

/**
 * Whether a chat id names a friend or a group.
 */
public enum ChatType {
    FRIEND,
    GROUP
}
