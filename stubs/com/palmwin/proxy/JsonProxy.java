// Stand-in for the outside JSON helper com.palmwin.proxy.JsonProxy, written on fastjson.
package com.palmwin.proxy;

import com.alibaba.fastjson.JSON;

/**
 * Static JSON mapping on fastjson, so the models' @JSONField names apply. Malformed text throws
 * fastjson's JSONException (util/JsonHandler catches it); null or empty text gives null.
 */
public class JsonProxy {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
