/*
 * Serializes each outgoing Retrofit value to a JSON string with JsonProxy and wraps it as an
 * OkHttp request body typed with INetHandler.MEDIA_TYPE_APPLICATION_JSON.
 */
package me.torrenor.mobilecg.net.client.converters;

import com.palmwin.proxy.JsonProxy;

import java.io.IOException;

import me.torrenor.mobilecg.net.INetHandler;

import okhttp3.RequestBody;

import retrofit2.Converter;

public class FastJsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    @Override
    public RequestBody convert(T value) throws IOException {
        String json = JsonProxy.toJson(value);
        return RequestBody.create(INetHandler.MEDIA_TYPE_APPLICATION_JSON, json);
    }
}
