/*
 * Holds the params object as a string map, with no getter for the map itself.
 */
package cn.v5.peiwan.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * The server's payment parameters for a WeChat payment, by name.
 */
@AllArgsConstructor
@NoArgsConstructor
public class OrderPaymentMap {
    @SerializedName("params")
    private Map<String, String> params;

    /**
     * Returns null both when no map was sent and when the key is missing.
     */
    public String getParams(String key) {
        return params == null ? null : params.get(key);
    }
}
