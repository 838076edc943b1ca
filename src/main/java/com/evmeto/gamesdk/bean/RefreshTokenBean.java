/*
 * Holds the access token and openid returned when a login token is renewed; a null object leaves
 * both null, and missing keys give empty strings via optString.
 */
package com.evmeto.gamesdk.bean;

import org.json.JSONObject;

/**
 * 重新获取登录口令
 */
public class RefreshTokenBean implements JsonBean {

    private String accessToken;
    private String openId;

    @Override
    public final void parse(JSONObject json) {
        if (json != null) {
            // Same access_token and openid keys as LoginBean.
            accessToken = json.optString("access_token");
            openId = json.optString("openid");
        }
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final String getOpenId() {
        return openId;
    }

    @Override
    public String toString() {
        return "RefreshTokenBean{" +
                "accessToken='" + accessToken + '\'' +
                ", openId='" + openId + '\'' +
                '}';
    }

}
