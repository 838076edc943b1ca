/*
 * Downloads one image on a worker thread and hands the decoded Bitmap back on the main thread.
 * HttpUtil.loadBitmap submits it to the shared executor, and run opens the connection and decodes
 * the body only on HTTP 200. It always posts a BitmapDeliverTask through HttpUtil.mainHandler, so
 * the callback gets null on any failure rather than never being called.
 */
package com.evmeto.gamesdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evmeto.gamesdk.DouyuGameSdk;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

final class BitmapDownloadTask implements Runnable {

    final String url;
    final BitmapCallback callback;

    BitmapDownloadTask(String url, BitmapCallback callback) {
       this.url = url;
       this.callback = callback;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            // The prefix check is case-sensitive and also decides which connection type the result
            // is cast to.
            if (url.startsWith("https")) {
                conn = (HttpsURLConnection)new URL(url).openConnection();
                if (DouyuGameSdk.DEBUG) {
                    ((HttpsURLConnection)conn).setSSLSocketFactory(SslSocketFactoryProvider.getSocketFactory());
                    ((HttpsURLConnection)conn).setHostnameVerifier(new AllowAllHostnameVerifier());
                }
            }else {
                conn = (HttpURLConnection) new URL(url).openConnection();
            }
            // Both the connect and read timeouts are 10 seconds; a stalled server ends in an
            // exception, which leaves bitmap null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.connect();
            int code = conn.getResponseCode();
            // Any other status leaves bitmap null, and decodeStream also returns null for bytes it
            // cannot decode.
            if (code == 200) {
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // This runs in finally, after disconnect, so delivery happens exactly once whether the
            // download succeeded, failed or threw.
            HttpUtil.mainHandler.post(new BitmapDeliverTask(this, bitmap));
        }

    }
}
