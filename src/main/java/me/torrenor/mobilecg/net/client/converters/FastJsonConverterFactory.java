/*
 * Retrofit asks this factory for one converter per body type. Plain classes go to
 * FastJsonResponseBodyConverter, and parameterized types go to a lambda that parses the whole text
 * with the full Type. Every request body, whatever its type, goes to FastJsonRequestBodyConverter.
 */
package me.torrenor.mobilecg.net.client.converters;

import com.alibaba.fastjson.JSON;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter factory: request bodies go out as JSON, responses are parsed with fastjson
 * (String targets get the raw text).
 */
public class FastJsonConverterFactory extends Converter.Factory {

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A raw Class carries no type arguments, so the class-based converter is enough.
        if (type instanceof Class) {
            return new FastJsonResponseBodyConverter<>((Class<?>) type);
        }
        // Generic targets such as CommonResult<BeautySetup> are parsed with the full Type, so the
        // type argument is kept.
        return body -> JSON.parseObject(body.string(), type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The type is not checked, so every request parameter that Retrofit asks about is written
        // by the same converter.
        return new FastJsonRequestBodyConverter<>();
    }
}
