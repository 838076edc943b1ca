/*
 * Adds the app's standard headers to every request sent through a client that installs it,
 * replacing any existing values with the same names. Session ID and client version come from the
 * shared NetHandler, and region code and app ID come from the config handler. Each value is read
 * again on every request, so the current values are sent.
 */
package cn.v5.peiwan.bug;

import android.content.Context;

import java.io.IOException;

import me.torrenor.mobilecg.MainApp;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.util.SystemUtil;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * EasyBoss http请求头拦截器
 */
public class EasyHttpHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // The interceptor has no context of its own, so it takes the application singleton.
        Context context = MainApp.getInstance();

        NetHandler netHandler = NetHandler.getInstance_(context);

        ConfigHandler configHandler = ConfigHandler.getInstance_(context);

        //利用newBuilder创建一个新的request
        Request updateRequest = originalRequest.newBuilder()
                .header("User-Agent", SystemUtil.getCustomUA())
                .header("Accept", "application/json")         //客户端接受的内容格式
                .header("client-session", netHandler.getSessionId())    //客户端登录会话ID
                .header("client-version", netHandler.getClientVersion())  //客户端版本号
                .header("api-version", "2.0.0")          //api版本号
                .header("Connection", "Keep-Alive")
                .header("Region-Code", configHandler.getPhoneCode())
                .header("app-id", configHandler.getAppId())
                .build();

        //使用配置好的request去做访问网络操作
        return chain.proceed(updateRequest);
    }
}
