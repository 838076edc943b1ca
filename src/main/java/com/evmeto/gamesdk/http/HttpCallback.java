/*
 * The raw result callback of a RequestTask. Each call carries the request, plus either the parsed
 * JSON object or an error code and message.
 */
package com.evmeto.gamesdk.http;

import org.json.JSONObject;

/**
 * RequestTask的结果回调, 在主线程调用
 */
public interface HttpCallback {

    void onSuccess(HttpRequest2 request, JSONObject result);

    void onError(HttpRequest2 request, String code, String msg);
}
