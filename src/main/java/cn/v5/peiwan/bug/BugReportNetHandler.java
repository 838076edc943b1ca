/*
 * Sends bug reports to a crash-report server as multipart uploads. One shared instance is created
 * lazily under a class lock, and the base class's init_ runs on it once at creation. initRetrofit
 * builds the OkHttp client and the Retrofit service object, and uploadLog later calls through that
 * object, so uploadLog depends on initRetrofit having run first.
 */
package cn.v5.peiwan.bug;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.net.NetHandler;
import me.torrenor.mobilecg.net.client.converters.FastJsonConverterFactory;
import okhttp3.logging.HttpLoggingInterceptor;
import me.torrenor.mobilecg.net.protocol.BaseResult;
import me.torrenor.mobilecg.util.Utils;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.apache.http.conn.ssl.SSLSocketFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 日志上传业务实现类
 */
public class BugReportNetHandler extends NetHandler implements IBugReportNetHandler {
    /**
     * Shared instance, set once by getInstance and never cleared.
     */
    private static BugReportNetHandler instance;
    private IBugReportNetClient bugreportNetClient;

    IConfig config;
    
    private BugReportNetHandler(Context context) {
        super(context);
        config = ConfigHandler.getInstance_(context);
    }

    /**
     * Synchronized so that concurrent first calls create and initialize only one instance; on
     * later calls the context argument is ignored.
     */
    public synchronized static BugReportNetHandler getInstance(Context context) {
        if (null == instance) {
            instance = new BugReportNetHandler(context);
            instance.init_();
        }

        return instance;
    }

    @Override
    public void initRetrofit() {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();

        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Headers are added by an application interceptor, so the network-level logger sees them;
        // the logger logs only request and response lines, not headers or bodies.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(CONNECTION_TIMEOUT, TimeUnit
                .MILLISECONDS).readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS).hostnameVerifier(SSLSocketFactory
                .BROWSER_COMPATIBLE_HOSTNAME_VERIFIER).addInterceptor(new EasyHttpHeaderInterceptor())
                .addNetworkInterceptor(logInterceptor).build();

        // A JVM system property can override the server address; otherwise the built-in default is
        // used.
        String serverUrl = System.getProperty("cn.v5.peiwan.crashReportServer", "https://crash-report.example");
        retrofit = new Retrofit.Builder().baseUrl(serverUrl).addConverterFactory
                (FastJsonConverterFactory.create()).client(okHttpClient).build();

        // Retrofit generates the upload interface's implementation from its annotations; uploadLog
        // calls through this object.
        bugreportNetClient = retrofit.create(IBugReportNetClient.class);

    }

    /**
     * Sends desc as a form field named desc. When log names an existing file, that file is
     * attached as the part bugfile; otherwise the file part is null. The call runs synchronously
     * on the calling thread, so it must not be made from the Android main thread.
     */
    @Override
    public BaseResult uploadLog(String log, String desc) {
        Map<String, RequestBody> params = new HashMap<String, RequestBody>();
        RequestBody descRqBody = RequestBody.create(MEDIA_TYPE_MULTI_PART_FORM_DATA, desc);
        params.put("desc", descRqBody);
        MultipartBody.Part part = null;
        if (!Utils.isNull(log)) {
            File logFile = new File(log);

            if (logFile.exists()) {
                RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MULTI_PART_FORM_DATA, logFile);
                part = MultipartBody.Part.createFormData("bugfile", logFile.getName(), requestBody);
            }
        }

        // Stays null when an exception is thrown or the response has no parsed body, such as on a
        // non-success status, so callers must treat null as failure.
        BaseResult result = null;
        try {
            Call<BaseResult> call = bugreportNetClient.uploadLog(params, part);
            Response<BaseResult> response = call.execute();

            result = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
