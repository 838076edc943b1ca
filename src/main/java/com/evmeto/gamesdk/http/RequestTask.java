/*
 * Runs one HttpRequest2 on a worker thread and posts its outcome to the main thread. For methods
 * other than POST, the encoded parameters are appended to the URL; for POST they are written as
 * the request body. A 200 body is read as UTF-8, parsed into a JSONObject and delivered through
 * SuccessDeliverTask. Any other status, or any exception including malformed JSON, goes through
 * deliverError, and the connection is disconnected in every case.
 */
package com.evmeto.gamesdk.http;

import android.text.TextUtils;

import com.evmeto.gamesdk.DouyuGameSdk;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

final class RequestTask implements Runnable {

    final HttpRequest2 request;
    final HttpCallback callback;

    RequestTask(HttpRequest2 request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpURLConnection conn = null;
        String realUrl = request.url;
        try {
            if (!"POST".equals(request.method) && !TextUtils.isEmpty(realUrl) &&
                    request.params != null && request.params.size() != 0) {
                StringBuilder urlBuilder = new StringBuilder(realUrl);
                if (realUrl.indexOf("?") == -1) {
                    urlBuilder.append("?");
                }
                urlBuilder.append(HttpUtil.buildQuery(request.params));
                realUrl = urlBuilder.toString();
            }
            // A null URL throws NullPointerException here, and an empty one fails in new URL; both
            // are caught below and reported as "-104".
            if (realUrl.startsWith("https")) {
                conn = (HttpsURLConnection)new URL(realUrl).openConnection();
                if (DouyuGameSdk.DEBUG) {
                    ((HttpsURLConnection)conn).setSSLSocketFactory(SslSocketFactoryProvider.getSocketFactory());
                    ((HttpsURLConnection)conn).setHostnameVerifier(new AllowAllHostnameVerifier());
                }
            }else {
                conn = (HttpURLConnection) new URL(realUrl).openConnection();
            }
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(request.method);
            // doOutput must be enabled before getOutputStream is called, otherwise
            // HttpURLConnection throws.
            if ("POST".equals(request.method)) {
                conn.setDoOutput(true);
                conn.setDoInput(true);
            }
            // Headers must be set before the body is written, because getOutputStream connects
            // implicitly and request properties cannot change after connecting.
            if (request.headers != null) {
                for (String key : request.headers.keySet()) {
                    conn.setRequestProperty(key, request.headers.get(key));
                }
            }

            if ("POST".equals(request.method)) {
                String params = HttpUtil.buildQuery(request.params);
                // A POST with no parameters sends no body.
                if (!TextUtils.isEmpty(params)) {
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.write(params.getBytes("UTF-8"));
                    dos.flush();
                    dos.close();
                }
            }

            // If getOutputStream already opened the connection, this call is ignored.
            conn.connect();

            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                // A body that is not a JSON object throws JSONException, which the catch below
                // reports as "-104".
                JSONObject result = new JSONObject(sb.toString());
                if (callback != null) {
                    HttpUtil.mainHandler.post(new SuccessDeliverTask(this, request, result));
                }
            } else {
                // A non-200 response is reported with its numeric status as the code, for example
                // "500".
                deliverError(request, String.valueOf(code), "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef");
            }
        } catch (Exception e) {
            e.printStackTrace();
            deliverError(request, "-104", "\u7f51\u7edc\u8bf7\u6c42\u9519\u8bef");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Errors are posted to the main thread just like successes, and nothing is posted when there
     * is no callback.
     */
    private void deliverError(HttpRequest2 request, String code, String msg) {
        if (callback != null) {
            HttpUtil.mainHandler.post(new ErrorDeliverTask(this, request, code, msg));
        }
    }

}
