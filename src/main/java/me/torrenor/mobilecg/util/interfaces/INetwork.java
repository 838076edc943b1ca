/*
 * Declares queries about connectivity, Wi-Fi availability and the current network type.
 */
package me.torrenor.mobilecg.util.interfaces;

import com.solrofen.im.NetworkType;

public interface INetwork {

    boolean isNetworkAvailable();

    boolean isNetworkDown();

    boolean isWifiAvailable();

    NetworkType getNetworkType();

    boolean is2GNetWork();
}
