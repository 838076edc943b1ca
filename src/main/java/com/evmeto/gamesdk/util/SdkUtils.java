/*
 * Static helpers shared across the SDK: device and network queries, logging under a "DYSDK." tag
 * prefix, dp conversion, manifest meta-data lookup, token storage through SpUtils, and request
 * signing. buildSignature builds on md5, and hasToken reads back the two keys that saveTokens
 * writes, so those key names must stay in step. The appId, ch1Id and ch2Id getters pull from the
 * DouyuGameSdk singleton and cache the result in static fields, so that singleton must be set up
 * first. Most lookups catch failures and return null, an empty string, zero or false instead of
 * throwing.
 */
package com.evmeto.gamesdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.evmeto.gamesdk.DouyuGameSdk;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * SDK工具类
 */

public final class SdkUtils {

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Scans every network the ConnectivityManager reports and returns true on the first one in
        // CONNECTED state. A null context, service or array, or no connected network at all, gives
        // false.
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] netWorkInfos = connectivityManager.getAllNetworkInfo();
                if (netWorkInfos != null) {
                    for (int i = 0; i < netWorkInfos.length; i++) {
                        NetworkInfo.State state = netWorkInfos[i].getState();
                        if (state == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 调试模式下打印调试内容
     */
    public static void logDebug(String TAG, String message) {
        // Debug lines are written only when DouyuGameSdk.DEBUG is set, and the tag gets a "DYSDK."
        // prefix, so TAG "Pay" logs as "DYSDK.Pay".
        if (DouyuGameSdk.DEBUG) {
            Log.d("DYSDK." + TAG, message);
        }
    }

    /**
     * 打印错误信息，通常是参数错误，或初始化未完成等
     */
    public static void logError(String TAG, String message) {
        // Error lines are written whether or not DEBUG is set, with the same "DYSDK." tag prefix.
        Log.e("DYSDK." + TAG, message);
    }

    // 单位转换，dp转px
    public static float dpToPx(float dp) {
        Context context = DouyuGameSdk.getInstance().getContext();
        // Without an SDK context there are no display metrics to use, so 0 is returned.
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // applyDimension multiplies by the screen density, so 16dp on a density of 2.0 gives
        // 32.0px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static String getVersionName(Context context) {
        String version = null;
        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null is returned when the context is null or the package lookup fails.
        return version;
    }

    public static int getVersionCode(Context context) {
        int version = 0;
        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = packageInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 0 is returned when there is no context or the lookup fails.
        return version;
    }

    /**
     * 获取MAC地址
     */
    public static String getMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = wm.getConnectionInfo();
        // An empty string is returned when no connection info is available; otherwise the value is
        // whatever WifiInfo reports.
        String wifiMac = wifi == null ? "" : wifi.getMacAddress();
        return wifiMac;
    }


    /**
     * 获取设备UDID
     */
    public static String getDeviceId2(Context context) {
        // Starts as "" so that a null context, or a caught exception such as a missing phone
        // permission, returns an empty string. A null returned by getDeviceId itself is passed
        // through unchanged.
        String deviceId = "";
        try {
            if (context == null) {
                return deviceId;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.getStackTrace();
        }
        return deviceId;
    }

    /**
     * 获取IP地址
     */
    public static String getLocalIpAddress() {
        try {
            // Walks every interface and its addresses in enumeration order and returns the first
            // IPv4 address that is not loopback. Null means none was found or the enumeration
            // failed.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取appid，应在AndroidManifest.xml中配置
     */
    public static String getAppIdFromManifest(Context context) {
        return readMetaData(context, "DOUYU_APP_ID");
    }

    /**
     * 获取scope，应在AndroidManifest.xml中配置
     */
    public static String getAppScopeFromManifest(Context context) {
        return readMetaData(context, "DOUYU_APP_SCOPE");
    }

    /**
     * Looks up a meta-data value on the application's manifest entry. Null is returned for a null
     * context, an empty name, or a missing package, bundle or key. Bundle.getString also gives
     * null when the entry holds a non-String value, such as a purely numeric meta-data value.
     */
    private static String readMetaData(Context context, String name) {
        String value = null;
        if (context != null && !TextUtils.isEmpty(name)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo
                        (context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        value = applicationInfo.metaData.getString(name);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Writes to the same two keys that hasToken reads, so the key names must match in both places.
     */
    public static void saveTokens(Context context, String accessToken, String openid) {
        SpUtils.putString2(context, "access_token", accessToken);
        SpUtils.putString2(context, "openid", openid);
    }

    /**
     * 判断access_token和openid，一个为空，都是认为未登录
     */
    public static boolean hasToken(Context context) {
        // Both stored values must be non-empty; if either is missing, this returns false.
        return !TextUtils.isEmpty(SpUtils.getString2(context, "access_token"))
                && !TextUtils.isEmpty(SpUtils.getString2(context, "openid"));
    }

    /**
     * Caches filled lazily from the DouyuGameSdk singleton. An empty cached value triggers a fresh
     * lookup on the next call.
     */
    private static String appId;
    private static String ch1Id;
    private static String ch2Id;

    public static String getAppId2() {
        // Re-fetches while the cache is null or empty, so a value set on the SDK after an early
        // call is picked up later. Once the cache is non-empty it is never refreshed.
        if (TextUtils.isEmpty(appId)) {
            appId = DouyuGameSdk.getInstance().getAppId();
        }
        // Only null is logged; an empty string from the SDK is returned without the error line.
        if (appId == null) {
            Log.e("DYSDK", "appid为空，请进行初始化");
        }
        return appId;
    }

    public static String getCh1Id() {
        // Same caching and null-logging rule as getAppId2.
        if (TextUtils.isEmpty(ch1Id)) {
            ch1Id = DouyuGameSdk.getInstance().getCh1id();
        }
        if (ch1Id == null) {
            Log.e("DYSDK", "ch1id为空，请进行初始化");
        }
        return ch1Id;
    }

    public static String getCh2Id() {
        if (TextUtils.isEmpty(ch2Id)) {
            ch2Id = DouyuGameSdk.getInstance().getCh2id();
        }
        if (ch2Id == null) {
            Log.e("DYSDK", "ch2id为空，请进行初始化");
        }
        return ch2Id;
    }

    /**
     * md5计算，返回小写十六进制字符串
     */
    public static String md5(String data) {
        String strResult = "";
        try {
            // Hashes the UTF-8 bytes. A null data string throws inside the try, so the result is
            // "", as on any other failure.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(data.getBytes("UTF-8"));

            byte[] bResult = md.digest();
            StringBuilder strBuff = new StringBuilder();

            for (int i = 0; i < bResult.length; i++) {
                // The 0xFF mask turns a signed byte into 0..255 before formatting, so byte -1
                // becomes "ff". Single-digit results get a leading zero, so 10 becomes "0a", which
                // keeps each byte at two characters.
                if (Integer.toHexString(0xFF & bResult[i]).length() == 1) {
                    strBuff.append("0").append(Integer.toHexString(0xFF & bResult[i]));
                } else {
                    strBuff.append(Integer.toHexString(0xFF & bResult[i]));
                }
            }
            strResult = strBuff.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * 当前时间戳（秒）
     */
    public static String currentTimestamp() {
        // Whole seconds since the Unix epoch, as decimal text; integer division drops the
        // milliseconds.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 请求参数签名：
     * 1、将参数的key按照字母排序后，以key=value的形式用&连接起来作为一个长字符串
     * 2、最后追加上&key=安全密钥后再进行MD5计算，转为大写即为sign的值
     */
    public static String buildSignature(Map<String, String> params) {

        // A null or empty map yields "" without any hashing.
        String sign = "";
        if (params != null && params.size() > 0) {
            List<String> keys = new ArrayList<String>(params.keySet());
            // Keys are sorted by String.compareTo, so uppercase sorts before lowercase, e.g.
            // "Zeta" before "alpha".
            Collections.sort(keys);
            StringBuffer strBuff = new StringBuffer();
            for (String key : keys) {
                if (strBuff.length() != 0) {
                    strBuff.append("&");
                }
                // Values are appended as they are, with no URL encoding, and a null value is
                // written as the text "null". For example, {b=2, a=1} builds "a=1&b=2".
                strBuff.append(key).append("=").append(params.get(key));
            }
            // The key pair is always appended last, outside the sorted order.
            strBuff.append("&key=YOUR_SIGN_KEY");
            // The lowercase md5 hex is uppercased to form the final signature.
            sign = md5(strBuff.toString()).toUpperCase();
        }
        return sign;
    }

    /**
     * 检查包名和版本号是否匹配
     *
     * @return true: 已安装
     */
    public static boolean isPackageInstalled(Context context, String pkgName, int vercode) {
        boolean found = false;
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return found;
        }

        // Scans all installed packages for an exact name match and stops at the first match.
        List<PackageInfo> packinfos = context.getPackageManager().getInstalledPackages(0);
        if (packinfos != null) {
            for (int i = 0; i < packinfos.size(); i++) {
                if (pkgName.equals(packinfos.get(i).packageName)) {
                    // A positive vercode requires that version or newer: asking for 5 gives true
                    // when 7 is installed and false when 3 is installed. Zero or a negative value
                    // accepts any version.
                    if (vercode > 0) {
                        found = packinfos.get(i).versionCode >= vercode;
                    } else {
                        found = true;
                    }
                    break;
                }
            }
        }
        return found;
    }

    /**
     * 剥除html中的标签，只保留文字
     */
    public static String stripHtml(String htmlContent) {
        if (TextUtils.isEmpty(htmlContent)) {
            return "";
        } else {
            // The input is trimmed, then Html.fromHtml drops the tags and decodes entities, so
            // "<b>a&amp;b</b>" becomes "a&b".
            CharSequence text = Html.fromHtml(htmlContent.trim());
            return String.valueOf(text);
        }
    }
}
