/*
 * Declares device and app information getters, mostly returning Strings. The version code is an
 * int, and the two dp methods take an Activity and return ints.
 */
package me.torrenor.mobilecg.util.interfaces;

import android.app.Activity;


public interface IDevice {


    String getIMEI();


    String getIMSI();

    String getMNC();


    String getIpAddress();

    String  getOsVersion();

    String  getDeviceModel();

    String getDeviceManufacturer();

    String getDeviceDevice();


    public int getVersionCode();


    public String getVersionName();

    String getPhoneNumber();

    public int getWidthMaxDp(Activity activity);
    public int getHeightMaxDp(Activity activity);
}
