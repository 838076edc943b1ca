/*
 * Reads device, SIM, network, package and screen facts from Android system services and Build
 * constants. The telephony and Wi-Fi managers are fetched once per instance from the application
 * context, and getInstance builds a fresh instance on each call. Several getters catch failures
 * and return a fallback such as an empty string, -1 or null.
 */
package me.torrenor.mobilecg.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import me.torrenor.mobilecg.util.interfaces.IDevice;

public class Device implements IDevice {

	Context mContext;

	WifiManager wifiManager;
	TelephonyManager tm;

	WifiManager mWifiManager;
	TelephonyManager mTelephonyManager;
	
	private Device(Context context) {
		mContext = context;
		init_();
	}
	
	public static Device getInstance(Context context) {
		return new Device(context.getApplicationContext());
	}

	private void init_() {
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        
        wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public String getIMSI() {
		// Starts as "" so a failing call yields an empty string; getSubscriberId itself may still
		// return null.
		String imsi = "";
		try {
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			Utils.debug(e.toString());
		}
		return imsi;
	}

	public String getIMEI() {
		// There is no try block here, so an exception from getDeviceId reaches the caller. Only a
		// null result triggers the MAC fallback, which can itself be null.
		String imei = tm.getDeviceId();
		if (imei == null) {
			imei = getMacAddress();
		}
		return imei;
	}

	public String getMacAddress() {
		String addr = null;
		try {
			String str = "";
			// Reads the Wi-Fi interface address by running cat in a child process. The first line,
			// trimmed, is the result; null is returned when there is no output or an IOException
			// occurs.
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					addr = str.trim();
					break;
				}
			}
		} catch (IOException ex) {
			Utils.debug("getMacAddress : " + ex.toString());
		}
		return addr;
	}

	public String getMNC() {
		String mnc = "";
		try {
			// getNetworkOperator yields the MCC followed by the MNC, so dropping three characters
			// leaves the MNC, e.g. "12345" gives "45". An empty operator string makes substring
			// throw, and "" is returned.
			mnc = tm.getNetworkOperator().substring(3);
		} catch (Exception e) {
			Utils.debug(e.toString());
		}
		return mnc;
	}

	public String getPhoneNumber() {
		String number = "";
		try {
			number = tm.getLine1Number();
		} catch (Exception e) {
			Utils.debug(e.toString());
		}
		return number;
	}

	public String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	public String getDeviceDevice() {
		return android.os.Build.DEVICE;
	}

	public String getDeviceManufacturer() {
		return android.os.Build.MANUFACTURER;
	}
	
	public int getVersionCode() {
        // -1 is returned when the package lookup fails.
        int code = -1;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            code = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.debug("getVersionCode : " + e.toString());
        }
        return code;
    }

    public String getVersionName() {
        String name = "";
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            name = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.debug("getVersionName : " + e.toString());
        }
        return name;
    }
    
    public String getIpAddress() {
        WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
        return this.intToIp(wifiInfo.getIpAddress());
    }
    
    private String intToIp(int i) {
        // The int holds the address low byte first, so 0x0100A8C0 becomes 192.168.0.1. Masking
        // each shifted byte with 0xFF removes sign bits carried in by the arithmetic shift.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }
    
    public int getWidthMaxDp(Activity ctx){
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Converts pixels to dp as px * 160 / dpi in integer arithmetic, e.g. 1080 px at 480 dpi
        // gives 360. Multiplying first keeps the fraction until the final division.
        int wMaxDp = dm.widthPixels*160/dm.densityDpi;
        return wMaxDp;
    }
    
    public int getHeightMaxDp(Activity ctx){
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int hMaxDp = dm.heightPixels*160/dm.densityDpi;
        return hMaxDp;
    }
}
