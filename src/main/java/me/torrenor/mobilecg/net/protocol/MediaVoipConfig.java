/*
 * fastjson sets cpuLevel from cpu_level and hands every other key to processExtra, which stores it
 * in the ordered settings map. On writing, the unwrapped getter spreads that map back out as
 * top-level keys beside cpu_level. The config therefore goes back out with only the CPU level
 * changed.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessable;

import java.util.LinkedHashMap;
import java.util.Map;

import me.torrenor.mobilecg.KeepAll;

/**
 * Media engine settings the server sends for this device model. The JSON is handed on to the voip
 * engine, so every key the server sends is kept and written back; only the CPU level is replaced
 * locally.
 */
@KeepAll
public class MediaVoipConfig implements ExtraProcessable {

    /**
     * Same key VoipAndroidManager overwrites before passing the config to the engine.
     */
    @JSONField(name = "cpu_level")
    private int cpuLevel;

    /**
     * The server's other keys, in their order, written back inline by toJson.
     */
    private Map<String, Object> settings = new LinkedHashMap<String, Object>();

    public int getCpuLevel() {
        return cpuLevel;
    }

    public void setCpuLevel(int cpuLevel) {
        this.cpuLevel = cpuLevel;
    }

    /**
     * unwrapped puts the map's entries at the top level of the object instead of under a settings
     * key.
     */
    @JSONField(unwrapped = true)
    public Map<String, Object> getSettings() {
        return settings;
    }

    /**
     * Called by fastjson for each key that has no field here.
     */
    @Override
    public void processExtra(String key, Object value) {
        // A repeated key overwrites the earlier value but keeps its first position in the
        // LinkedHashMap.
        settings.put(key, value);
    }
}
