/*
 * Extends the common status with one description string, which fastjson maps from the description
 * key. It stays null when the reply omits that key.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

/**
 * Reply to the device traversing query: a text describing the peer's device/network, shown on the
 * call screen.
 */
@KeepAll
public class DeviceTraversingResult extends BaseResult {

    @JSONField(name = "description")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
