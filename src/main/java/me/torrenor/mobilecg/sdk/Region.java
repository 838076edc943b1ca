/*
 * Enumerates two region constants, CHINA and USA.
 */
package me.torrenor.mobilecg.sdk;

public enum Region {
    CHINA, USA
}
