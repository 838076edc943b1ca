/*
 * Holds a single sid read from the "sid" key; it stays null if parse receives null and is empty
 * when the key is absent.
 */
package com.evmeto.gamesdk.bean;

import org.json.JSONObject;

/**
 * sid数据
 */
public class SidBean implements JsonBean {

    private String sid;

    @Override
    public final void parse(JSONObject json) {
        if (json != null) {
            sid = json.optString("sid");
        }
    }

    public final String getSid() {
        return sid;
    }

    @Override
    public String toString() {
        return "SidBean{" +
                "sid='" + sid + '\'' +
                '}';
    }

}
