/*
 * Reads a reply holding a MediaVoipConfig under the JSON key setting, next to the BaseResult
 * fields.
 */
package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

@KeepAll
public class MediaLibConfig extends BaseResult{

    @JSONField(name = "setting")
    private MediaVoipConfig setting;

    public MediaVoipConfig getSetting() {
        return setting;
    }

    public void setSetting(MediaVoipConfig setting) {
        this.setting = setting;
    }

}
