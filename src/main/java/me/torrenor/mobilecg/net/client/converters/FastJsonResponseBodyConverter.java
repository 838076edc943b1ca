/*
 * Turns a Retrofit response body into the target type fixed at construction. The whole body is
 * read as text and then returned raw for String, dropped to null for Void, and otherwise parsed by
 * JsonProxy into targetClass.
 */
package me.torrenor.mobilecg.net.client.converters;

import com.palmwin.proxy.JsonProxy;

import java.io.IOException;

import me.torrenor.mobilecg.util.Utils;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private Class<T> targetClass;

    public FastJsonResponseBodyConverter(Class<T> targetClass) {
        this.targetClass = targetClass;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() reads the entire body into memory and closes it, so the body can be read only
        // once.
        String json = value.string();
        Object result = json;
        Utils.debugFormat("FastJsonResponseBodyConverter convert: %s class: %s", result, targetClass);
        if(targetClass != String.class) {
            if(targetClass == Void.class) {
                result = null;
            } else {
                result = JsonProxy.fromJson(json, targetClass);
            }
        }
        return (T) result;
    }
}
