/*
 * Splits a server response envelope into its code and message strings and the nested data object,
 * which callers can pass to a more specific JsonBean's parse.
 */
package com.evmeto.gamesdk.bean;

import org.json.JSONObject;

/**
 * 服务器接口数据统一格式
 */
public class BaseBean implements JsonBean {

    private String code;
    private String msg;
    private JSONObject data;

    @Override
    public final void parse(JSONObject json) {
        if (json != null) {
            code = json.optString("code");
            msg = json.optString("msg");
            // optJSONObject gives null when data is missing or is not an object, so getData can
            // return null even after parse.
            data = json.optJSONObject("data");
        }
    }

    public final String getCode() {
        return code;
    }

    public final String getMsg() {
        return msg;
    }

    public final JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseBean{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

}
