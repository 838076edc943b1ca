/*
 * Mutable pair of strings with a default constructor and setters, so it can be filled from JSON
 * and have its value replaced in place.
 */
package me.torrenor.mobilecg.model;

import me.torrenor.mobilecg.KeepAll;

/**
 * A named file of a user-defined message (UserDefineMsgData.files): the value is a local path
 * until uploaded, then the file's URL.
 */
@KeepAll
public class KeyValuePair {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
