/*
 * Five bare constants with no fields or methods of their own.
 */
package me.torrenor.mobilecg.tug.util;

/**
 * Coarse kind of the active connection, as reported by NetworkUtil.
 */
public enum NetworkType {
    NETWORK_UNKNOWN,
    NETWORK_WIFI,
    NETWORK_2G,
    NETWORK_3G,
    NETWORK_4G
}
