/*
 * A string-to-string map with chained put and defaulted get, passed between the SDK and the game.
 * It is Serializable so it can be stored or passed as a whole.
 */
package com.evmeto.gamesdk;

import java.io.Serializable;
import java.util.HashMap;

/**
 * SDK传递的键值参数
 */
public class DouyuSdkParams implements Serializable {

    private final HashMap<String, String> values = new HashMap<>();

    /**
     * A later put with the same key overwrites the earlier value.
     */
    public DouyuSdkParams put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public String get(String key, String defaultValue) {
        String value = values.get(key);
        // A key stored with a null value also gets the default.
        return value != null ? value : defaultValue;
    }

    @Override
    public String toString() {
        return "DouyuSdkParams" + values;
    }
}
