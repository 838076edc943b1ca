/*
 * Abstraction for asking which kind of network the device currently uses.
 */
package me.torrenor.mobilecg.tug.util.interfaces;

import me.torrenor.mobilecg.tug.util.NetworkType;

/**
 * Network Utility Interface.
 */
public interface INetworkUtil {
    NetworkType getNetworkType();
}
