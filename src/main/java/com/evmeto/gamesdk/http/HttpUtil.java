/*
 * Static infrastructure shared by the http package. A three-thread pool runs request and bitmap
 * tasks, and a Handler on the main looper carries their results back to the UI thread. It also
 * creates request builders and URL-encodes parameter maps for RequestTask.
 */
package com.evmeto.gamesdk.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpUtil {

    static ExecutorService executor;
    static Handler mainHandler;

    static {
        // At most three downloads or requests run at once; further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(3);
        mainHandler = new Handler(Looper.getMainLooper());

    }

    public static HttpRequest2 get() {
        return new HttpRequest2("GET");
    }

    public static HttpRequest2 post() {
        return new HttpRequest2("POST");
    }

    public static void loadBitmap(String url, BitmapCallback callback) {
        // A null or empty URL is dropped, and the callback is never invoked.
        if (!TextUtils.isEmpty(url)) {
            executor.execute(new BitmapDownloadTask(url, callback));
        }
    }

    /**
     * Example: {a="1 2", b="x"} gives "a=1+2&b=x". A null map returns null, and an empty map
     * returns an empty string.
     */
    static String buildQuery(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (String key : params.keySet()) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(encode(key)).append("=").append(encode(params.get(key)));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this raw-string fallback is not reached in
            // practice.
            return s;
        }
    }
}
