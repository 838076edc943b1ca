/*
 * Holds the two switch values read by parse; a null object leaves both fields null, while a
 * missing key yields an empty string, since optString defaults to "".
 */
package com.evmeto.gamesdk.bean;

import org.json.JSONObject;

/**
 * 开关接口对应的实体类
 */
public class BallSwitchBean implements JsonBean {

    private String ballSwitch;
    private String ballUrl;

    @Override
    public final void parse(JSONObject json) {
        if (json != null) {
            // The JSON keys carry a 3 suffix and differ from the field names.
            ballSwitch = json.optString("ballSwitch3");
            ballUrl = json.optString("ballUrl3");
        }
    }

    public final String getBallSwitch() {
        return ballSwitch;
    }

    public final String getBallUrl() {
        return ballUrl;
    }

    @Override
    public String toString() {
        return "BallSwitchBean{" +
                "ballSwitch='" + ballSwitch + '\'' +
                ", ballUrl='" + ballUrl + '\'' +
                '}';
    }

}
