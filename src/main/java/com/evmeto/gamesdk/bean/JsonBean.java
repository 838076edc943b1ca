/*
 * Contract for types that fill their own fields from a parsed JSON object.
 */
package com.evmeto.gamesdk.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * json字符串解析后的数据类
 */
public interface JsonBean extends Serializable {
    void parse(JSONObject json);
}
