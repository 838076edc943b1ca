/*
 * Follows the same pass-through scheme as MediaVoipConfig but with no named fields. fastjson
 * routes every key to processExtra, the insertion-ordered map keeps them, and the unwrapped getter
 * writes them back at the top level.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessable;

import java.util.LinkedHashMap;
import java.util.Map;

import me.torrenor.mobilecg.KeepAll;

/**
 * One UDP media server of a live room. The app only passes it from the server reply into the live
 * call JSON, so every key is kept as sent and written back unchanged.
 */
@KeepAll
public class UDPServerInfo implements ExtraProcessable {

    private Map<String, Object> values = new LinkedHashMap<String, Object>();

    @JSONField(unwrapped = true)
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * Called by fastjson for each key of the server object.
     */
    @Override
    public void processExtra(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        // Shows the stored keys and values in the order they arrived.
        return values.toString();
    }
}
