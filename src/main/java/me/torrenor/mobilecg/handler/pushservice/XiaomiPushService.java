/*
 * Implements IPushService for Xiaomi, which PushServiceFactory registers under key "7".
 * startService registers with the MiPush client using the app id and app key held by the config
 * handler, and the token is read and written through that same handler. requestToken has an empty
 * body.
 */
package me.torrenor.mobilecg.handler.pushservice;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IPushService;
import me.torrenor.mobilecg.util.Utils;

public class XiaomiPushService implements IPushService {

    private Context context_;
    IConfig config;

    private XiaomiPushService(Context context) {
        context_ = context;
        init_();
    }

    public static XiaomiPushService getInstance_(Context context) {
        return new XiaomiPushService(context);
    }

    private void init_() {
        // Runs from the constructor, so config is available to startService and the token methods.
        this.config = ConfigHandler.getInstance_(context_);
    }

    @Override
    public void startService(Context context) {
        Utils.debug("XiaomiPushService start");
        // Uses the context passed in rather than the stored one, and reads the app id and key from
        // config on each call.
        MiPushClient.registerPush(context, config.getXiaomiAppId(), config.getXiaomiAppKey());
    }

    @Override
    public void requestToken(Context context) {

    }

    @Override
    public String getToken() {
        // Returns the Xiaomi token as the config handler currently holds it.
        return config.getPushXiaomiToken();
    }

    @Override
    public void setToken(String token) {
        config.setPushXiaomiToken(token);
    }

    @Override
    public String getName() {
        return "Xiaomi";
    }
}
