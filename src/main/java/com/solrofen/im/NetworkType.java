/*
 * The ordinal is what reaches native code, so reordering these constants changes the values the
 * agent receives.
 */
package com.solrofen.im;

/**
 * Kind of network the device is on; ConnectService.setNetwork passes its ordinal to the native
 * agent, and the native side hands the peer's type back in CallListener.sendMediaDataStart.
 */
public enum NetworkType {
    NETWORK_UNKNOWN,
    NETWORK_WIFI,
    NETWORK_2G,
    NETWORK_3G,
    NETWORK_4G
}
