/*
 * Adds a fixed set of client headers to every outgoing OkHttp request, then passes the request
 * down the chain. Session id, client version, region code and app id are read from the NetHandler
 * and ConfigHandler singletons on each call, so a changed session applies to the next request
 * without rebuilding the client.
 */
package me.torrenor.mobilecg.net.client.interceptors;

import android.content.Context;

import java.io.IOException;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.util.SystemUtil;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CGHttpHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Context context = MainApp.getInstance();

        final NetHandler netHandler = NetHandler.getInstance_(context);
        final ConfigHandler configHandler = ConfigHandler.getInstance_(context);

        // header() replaces any value of the same name already on the request. OkHttp rejects null
        // header values, so each getter must return a non-null string.
        Request requestWithUserAgent = originalRequest.newBuilder()
                .header("User-Agent", SystemUtil.getCustomUA())
                .header("Accept", "application/json")
                .header("client-session", netHandler.getSessionId())
                .header("client-version", netHandler.getClientVersion())
                .header("api-version", "2.0.0")
                .header("Connection", "Keep-Alive")
                .header("Region-Code", configHandler.getPhoneCode())
                .header("app-id", configHandler.getAppId())
                .build();

        return chain.proceed(requestWithUserAgent);
    }
}
