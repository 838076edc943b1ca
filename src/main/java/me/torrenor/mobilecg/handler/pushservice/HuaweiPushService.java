/*
 * Implements IPushService for Huawei, which PushServiceFactory registers under key "6".
 * requestToken asks the Huawei PushManager for a token and returns nothing; new tokens arrive
 * through the receiver's onToken callback instead. getToken and setToken go through the config
 * handler fetched in the constructor.
 */
package me.torrenor.mobilecg.handler.pushservice;

import android.content.Context;

import com.huawei.android.pushagent.api.PushManager;

import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.PushHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IPushHandler;
import me.torrenor.mobilecg.handler.interfaces.IPushService;
import me.torrenor.mobilecg.util.Utils;

public class HuaweiPushService implements IPushService {

    private Context context_;
    IConfig config;
    IPushHandler pushHandler;

    private HuaweiPushService(Context context) {
        context_ = context;
        init_();
    }

    public static HuaweiPushService getInstance_(Context context) {
        return new HuaweiPushService(context);
    }

    private void init_() {
        this.config = ConfigHandler.getInstance_(context_);
        // Both helpers are set here, from the constructor, before any interface method can run.
        this.pushHandler = PushHandler.getInstance_(context_);
    }

    @Override
    public void startService(Context context) {
        // do nothing
    }

    @Override
    public void requestToken(Context context) {
        Utils.debugFormat("HuaweiPush requestToken");
        // Uses the context passed in, not the one stored at construction.
        PushManager.requestToken(context);
    }

    @Override
    public String getToken() {
        // Reads the stored Huawei token from the config handler; no request is triggered.
        return config.getPushHuaweiToken();
    }

    @Override
    public void setToken(String token) {
        config.setPushHuaweiToken(token);
    }

    @Override
    public String getName() {
        return "Huawei";
    }
}
