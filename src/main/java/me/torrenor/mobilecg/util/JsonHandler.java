/*
 * Wraps JsonProxy behind a lazily created shared instance; a parse failure becomes a logged null
 * instead of an exception.
 */
package me.torrenor.mobilecg.util;

import com.palmwin.proxy.JsonProxy;

import me.torrenor.mobilecg.util.interfaces.IJsonHandler;

public class JsonHandler implements IJsonHandler {
    private static JsonHandler instance_ = null;

    public static JsonHandler getInstance(){
        if (instance_ == null) {
            return newInstance();
        }
        return instance_;
    }

    public static synchronized JsonHandler newInstance() {
        if (instance_ == null) {
            instance_ = new JsonHandler();
        }
        return instance_;
    }

    @Override
    public <T> T fromJson(String json, Class<T> clazz){
        T result;
        // Any exception from parsing is caught and the raw input is logged, so callers must handle
        // null for bad or mismatched JSON.
        try {
            result = JsonProxy.fromJson(json, clazz);
        } catch (Exception e) {
            Utils.debug("JsonHandler error:"+json);
            result = null;
        }
        return result;
    }

    @Override
    public String toJson(Object object) {
        return JsonProxy.toJson(object);
    }

}
