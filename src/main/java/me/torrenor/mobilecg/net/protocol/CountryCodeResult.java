package me.torrenor.mobilecg.net.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;

/**
 * Country code the server derives from the caller's IP; read through the public field.
 */
@KeepAll
public class CountryCodeResult extends BaseResult {

    /**
     * Same key as the country code of a contact or a registration reply.
     */
    @JSONField(name = "countrycode")
    public String countryCode;
}
