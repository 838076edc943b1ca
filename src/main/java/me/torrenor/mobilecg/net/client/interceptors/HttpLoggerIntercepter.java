package me.torrenor.mobilecg.net.client.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OkHttp interceptor that logs requests and responses at the set level, through OkHttp's
 * HttpLoggingInterceptor.
 */
public class HttpLoggerIntercepter implements Interceptor {

    public enum Level {
        BASIC, BODY
    }

    private final HttpLoggingInterceptor delegate = new HttpLoggingInterceptor();

    public void setLevel(Level level) {
        delegate.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return delegate.intercept(chain);
    }
}
