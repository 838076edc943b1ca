/*
 * Builds Retrofit instances whose OkHttp client adds a fixed header set to every request. The base
 * URL is taken from a system property if one is set. The two create methods put together the
 * version, device, session and, for the second one, app-id headers, and then pass them to
 * createRetrofit. createRetrofit merges those headers over its own defaults and optionally adds
 * body logging.
 */
package cn.v5.peiwan.net;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import cn.v5.peiwan.R;
import cn.v5.peiwan.base.AppConfigHandler;
import cn.v5.peiwan.base.MainApplication;

import java.io.IOException;
import java.util.HashMap;

import lombok.NonNull;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitFactory {

    /**
     * The session is read only once, when the instance is built, so a later login or logout needs
     * a new Retrofit before requests carry the new session.
     */
    public static Retrofit createAuthedRetrofit() {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("client-version", "peiwan-" + MainApplication.getApp().getResources().getString(R.string.version_name));
        headers.put("user-agent", Build.MODEL + " " + Build.VERSION.RELEASE);
        headers.put("client-session", AppConfigHandler.getInstance(MainApplication.getApp()).getSession());
        // If the system property is set, it replaces the built-in server address.
        String baseUrl = System.getProperty("cn.v5.peiwan.server", "http://game-api.example");
        return createRetrofit(baseUrl, true, headers);
    }

    public static Retrofit createAuthedVCloudRetrofit() {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("client-version", "peiwan-" + MainApplication.getApp().getResources().getString(R.string.version_name));
        headers.put("user-agent", Build.MODEL + " " + Build.VERSION.RELEASE);
        headers.put("client-session", AppConfigHandler.getInstance(MainApplication.getApp()).getSession());
        // This is the only header that separates this method from createAuthedRetrofit.
        headers.put("app-id", "YOUR_APP_ID");
        String baseUrl = System.getProperty("cn.v5.peiwan.server", "http://game-api.example");
        return createRetrofit(baseUrl, true, headers);
    }


    /**
     * url must not be null. A null url throws NullPointerException with the message "url".
     */
    public static Retrofit createRetrofit(@NonNull String url, boolean printLog, HashMap<String, String> headers) {
        if (url == null) {
            throw new NullPointerException("url");
        }

        //初始化默认header
        HashMap<String, String> defaultHeader = new HashMap<>();
        defaultHeader.put("client-version", "peiwan-" + MainApplication.getApp().getResources().getString(R.string.version_name));
        defaultHeader.put("user-agent", Build.MODEL + " " + Build.VERSION.RELEASE);

        // putAll overwrites the defaults on the same key, so the caller's values win. Both shown
        // callers pass the same client-version and user-agent values, so only their extra keys
        // change the result.
        if (headers != null) {
            defaultHeader.putAll(headers);
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Logging only happens when the caller asks for it and the installed app is debuggable.
        // Level BODY writes full request and response bodies.
        if (printLog && (MainApplication.getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.i("RetrofitLog", "retrofitBack = " + message);
                }
            });
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(httpLoggingInterceptor);
        }

        // addHeader appends a value and leaves any header already on the request in place. Because
        // the logging interceptor was added first, it runs before this one, so the logged requests
        // do not show these headers.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                for (String key : defaultHeader.keySet()) {
                    builder.addHeader(key, defaultHeader.get(key));
                }
                return chain.proceed(builder.build());
            }
        };
        builder.addInterceptor(interceptor);

        OkHttpClient okClient2 = builder.build();
        Retrofit retrofit2 = new Retrofit.Builder()
                .client(okClient2)
                .baseUrl(url.startsWith("http") ? url : "http://" + url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit2;
    }

}
