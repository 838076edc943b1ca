/*
 * Classifies the device's current connection as a NetworkType. Wi-Fi maps to NETWORK_WIFI. Mobile
 * data maps to 2G, 3G or 4G according to its radio subtype. Every other case maps to
 * NETWORK_UNKNOWN. The active NetworkInfo is read again on each call, so the result reflects the
 * connection at that moment and nothing is cached.
 */
package me.torrenor.mobilecg.tug.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import me.torrenor.mobilecg.tug.util.interfaces.INetworkUtil;

/**
 * Network Utility Class.
 */
public class NetworkUtil implements INetworkUtil {
    /**
     * The ConnectivityManager is looked up once from the context in the constructor and reused on
     * every call.
     */
    ConnectivityManager manager;
    public NetworkUtil(Context context){
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public NetworkType getNetworkType(){
        NetworkType result;
        // This is null when there is no active network, which yields NETWORK_UNKNOWN.
        NetworkInfo net = manager.getActiveNetworkInfo();
        if(net == null){
            result = NetworkType.NETWORK_UNKNOWN;
        }else {
            // A network that is not CONNECTED keeps both values at 0. Because
            // ConnectivityManager.TYPE_MOBILE is 0, it enters the mobile branch with subtype 0,
            // NETWORK_TYPE_UNKNOWN, and still ends as NETWORK_UNKNOWN.
            int netType = 0;
            int netSubtype = 0;
            if (net.getState() == NetworkInfo.State.CONNECTED) {
                netType = net.getType();
                netSubtype = net.getSubtype();
            }
            if (netType == ConnectivityManager.TYPE_WIFI) {
                result = NetworkType.NETWORK_WIFI;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                // 1xRTT, CDMA, EDGE and GPRS map to 2G. eHRPD, EVDO 0 and A, the HSPA family and
                // UMTS map to 3G. LTE maps to 4G. Any subtype not listed here falls to the default
                // and gives NETWORK_UNKNOWN.
                switch (netSubtype) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        result = NetworkType.NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        result = NetworkType.NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        result = NetworkType.NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        result = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        result = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        result = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        result = NetworkType.NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        result = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        result = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        result = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        result = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        result = NetworkType.NETWORK_4G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        result = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        result = NetworkType.NETWORK_UNKNOWN;
                        break;
                    default:
                        result = NetworkType.NETWORK_UNKNOWN;
                }
            } else {
                // Connected networks that are neither Wi-Fi nor mobile, such as Ethernet, are
                // reported as unknown.
                result = NetworkType.NETWORK_UNKNOWN;
            }
        }
        return result;
    }
}
