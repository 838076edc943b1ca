/*
 * Mutable builder for one request. HttpUtil.get or post fixes the method at construction, and
 * chained setters fill in the URL, parameters and headers, which RequestTask reads directly from
 * the fields.
 */
package com.evmeto.gamesdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpRequest2 {
    String url;
    String method;
    Map<String, String> params;
    Map<String, String> headers;

    HttpRequest2(String method) {
        this.method = method;
    }

    public final HttpRequest2 setUrl(String url) {
        this.url = url;
        return this;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Keeps the caller's map itself, so later addParam calls write into that same map.
     */
    public final HttpRequest2 setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Creates a LinkedHashMap lazily so the encoded query keeps insertion order; a repeated key
     * replaces the earlier value.
     */
    public final HttpRequest2 addParam(String key, String value) {
        if (this.params == null) {
            this.params = new LinkedHashMap<>();
        }
        this.params.put(key, value);
        return this;
    }

    public final HttpRequest2 setHeaders( Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

}
