/*
 * Answers connectivity questions for the INetwork interface by querying Android's
 * ConnectivityManager and WifiManager, both looked up once from the application context when an
 * instance is built. Availability comes from the active network's connected flag, and
 * isNetworkDown simply negates it. getNetworkType maps the active network's type and mobile
 * subtype onto NetworkType generations, and is2GNetWork is derived from that result. Each
 * getInstance call creates a new object instead of sharing one.
 */
package me.torrenor.mobilecg.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.solrofen.im.NetworkType;

import me.torrenor.mobilecg.util.interfaces.INetwork;

public class NetworkUtils implements INetwork {

    public static final String NET_TYPE_WIFI = "WIFI";
    public static final String NET_TYPE_MOBILE = "MOBILE";
    public static final String NET_TYPE_NO_NETWORK = "NO_NETWORK";
    private Context context;
    /**
     * Both services are fetched by init_ inside the constructor and reused by every query, so no
     * method may run before construction finishes.
     */
    WifiManager wifi;
    ConnectivityManager manager;
    private NetworkUtils(Context context) {
        this.context = context;
        init_();
    }

    public static NetworkUtils getInstance(Context context) {
        // Storing the application context instead of the caller's context keeps an Activity passed
        // in here from being retained by this object.
        return new NetworkUtils(context.getApplicationContext());
    }

    private void init_() {
        wifi = (WifiManager) context
            .getSystemService(Context.WIFI_SERVICE);

        manager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network, so that case counts
        // as unavailable instead of throwing.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null ? info.isConnected() : false;
    }

    @Override
    public boolean isNetworkDown() {
        return !isNetworkAvailable();
    }

    @Override
    public boolean isWifiAvailable() {
        // Reads the Wi-Fi network's own state whatever the active network is, so this can be true
        // while mobile data is the default route.
        NetworkInfo.State wifiState = manager.getNetworkInfo(
            ConnectivityManager.TYPE_WIFI).getState();

        return wifiState == NetworkInfo.State.CONNECTED;
    }

    @Override
    public boolean is2GNetWork() {
        // Inherits getNetworkType's grading: only 1xRTT, CDMA, EDGE and GPRS count as 2G, while
        // IDEN maps to unknown there and yields false.
        return getNetworkType() == NetworkType.NETWORK_2G;
    }

    /**
     * Classifies a connection type plus mobile subtype as fast or slow. Wi-Fi is always fast and
     * any other non-mobile type is slow. Among mobile subtypes, only 1xRTT, CDMA, EDGE, GPRS, IDEN
     * and unrecognised ones are slow. Example: TYPE_MOBILE with NETWORK_TYPE_UMTS hits a case that
     * only breaks, leaving the result true.
     */
    private boolean isHighSpeedConnection(int type, int subType) {
        // Starts true so that every case which merely breaks counts as fast.
        boolean isHighspeed = true;
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        // ~ 50-100 kbps
                        isHighspeed = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        // ~ 14-64 kbps
                        isHighspeed = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        // ~ 50-100 kbps
                        isHighspeed = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        // ~ 400-1000 kbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        // ~ 600-1400 kbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        // ~ 100 kbps
                        isHighspeed = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        // ~ 2-14 Mbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        // ~ 700-1700 kbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        // ~ 1-23 Mbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        // ~ 400-7000 kbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        // ~ 1-2 Mbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        // ~ 10-20 Mbps
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        // ~25 kbps
                        isHighspeed = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        // ~ 10+ Mbps
                        break;
                    // Unknown
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    // Unlisted or newer subtypes land here and are treated as slow.
                    default:
                        isHighspeed = false;
                        break;
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
                break;
            default:
                isHighspeed = false;
                break;
        }

        return isHighspeed;
    }

    public String getMacAddress() {
        // Uses the WifiManager fetched at construction to read the current Wi-Fi connection info.
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }
    
    @Override
    public NetworkType getNetworkType() {
        // Grades the active network: none gives unknown, Wi-Fi gives Wi-Fi, mobile is graded by
        // subtype, and any other type gives unknown.
        final NetworkInfo net = manager.getActiveNetworkInfo();
        final NetworkType networkType;
        if (net == null) {
            networkType = NetworkType.NETWORK_UNKNOWN;
        } else {
            // Both stay 0 unless the network is connected. TYPE_MOBILE and NETWORK_TYPE_UNKNOWN
            // are both 0, so a connecting or disconnected active network enters the mobile branch
            // with subtype 0. It then ends as NETWORK_UNKNOWN.
            int type = 0, subType = 0;
            if (net.getState() == NetworkInfo.State.CONNECTED) {
                type = net.getType();
                subType = net.getSubtype();
            }
            
            if (type == ConnectivityManager.TYPE_WIFI) {
                networkType = NetworkType.NETWORK_WIFI;
            }
            else if (type == ConnectivityManager.TYPE_MOBILE) {
                switch (subType) {
                    // LTE is the only subtype mapped to 4G; HSPAP is graded 3G despite its similar
                    // speed.
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = NetworkType.NETWORK_4G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        // ~ 50-100 kbps
                        networkType = NetworkType.NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        // ~ 14-64 kbps
                        networkType = NetworkType.NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        // ~ 50-100 kbps
                        networkType = NetworkType.NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        // ~ 400-1000 kbps
                        networkType = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        // ~ 600-1400 kbps
                        networkType = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        // ~ 100 kbps
                        networkType = NetworkType.NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        // ~ 2-14 Mbps
                        networkType = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        // ~ 700-1700 kbps
                        networkType = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        // ~ 1-23 Mbps
                        networkType = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        // ~ 400-7000 kbps
                        networkType = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        // ~ 1-2 Mbps
                        networkType = NetworkType.NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        // ~ 10-20 Mbps
                        networkType = NetworkType.NETWORK_3G;
                        break;
                    // Unknown
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    // Any subtype not listed above, such as IDEN, is reported as unknown.
                    default:
                        networkType = NetworkType.NETWORK_UNKNOWN;
                        break;
                }
            }
            else {
                // Types other than Wi-Fi and mobile, such as Ethernet or Bluetooth, are not
                // graded.
                networkType = NetworkType.NETWORK_UNKNOWN;
            }
        } 

        return networkType;
    }
}
