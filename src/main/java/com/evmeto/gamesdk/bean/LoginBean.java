/*
 * Holds the login result fields sid, access token, openid and phone status, each read with
 * optString, so a missing key yields an empty string and a null object leaves every field null.
 */
package com.evmeto.gamesdk.bean;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginBean implements JsonBean {

    private String sid;
    private String accessToken;
    private String openId;
    private String phoneStatus;

    @Override
    public final void parse(JSONObject json) {
        if (json != null) {
            sid = json.optString("sid");
            // The JSON keys are snake_case or lower case (access_token, openid, phone_status) and
            // differ from the field names.
            accessToken = json.optString("access_token");
            openId = json.optString("openid");
            phoneStatus = json.optString("phone_status");
        }
    }

    public final String getOpenId() {
        return openId;
    }

    public final String getSid() {
        return sid;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final String getPhoneStatus() {
        return phoneStatus;
    }

    @Override
    public String toString() {
        return "LoginBean{" +
                "sid='" + sid + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", openId='" + openId + '\'' +
                ", phoneStatus='" + phoneStatus + '\'' +
                '}';
    }

}
