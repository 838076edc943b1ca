/*
 * Mutable holder of a single map, which is null until setMap is called. Serializing it succeeds
 * only if the map given to setMap is itself serializable.
 */
package me.torrenor.mobilecg.model;

import java.io.Serializable;
import java.util.Map;

import me.torrenor.mobilecg.KeepAll;

/**
 * Wraps a string map so it can be put into a Bundle (the permission dialog's content).
 */
@KeepAll
public class SerializableMap implements Serializable {

    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
