/*
 * Generic reply wrapper that adds one typed payload field to BaseResult's fields, with fastjson
 * mapping the JSON key "data" onto it.
 */
package me.torrenor.mobilecg.model;

import com.alibaba.fastjson.annotation.JSONField;

import me.torrenor.mobilecg.KeepAll;
import me.torrenor.mobilecg.net.protocol.BaseResult;

/**
 * Server reply whose payload sits under "data"; T is the payload type given to the Retrofit call.
 */
@KeepAll
public class CommonResult<T> extends BaseResult {

    /**
     * The explicit name keeps the JSON key fixed even if the field is renamed.
     */
    @JSONField(name = "data")
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
