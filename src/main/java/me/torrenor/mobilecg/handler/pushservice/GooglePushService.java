/*
 * Implements IPushService for the Google provider, which PushServiceFactory registers under key
 * "1". getToken and setToken read and write the Google token through the config handler that the
 * constructor fetches, and getName reports "Google". startService and requestToken have empty
 * bodies.
 */
package me.torrenor.mobilecg.handler.pushservice;

import android.content.Context;

import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.PushHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.IPushHandler;
import me.torrenor.mobilecg.handler.interfaces.IPushService;

public class GooglePushService implements IPushService {

    private Context context_;
    IConfig config;
    IPushHandler pushHandler;

    private GooglePushService(Context context) {
        context_ = context;
        init_();
    }

    public static GooglePushService getInstance_(Context context) {
        return new GooglePushService(context);
    }

    /**
     * Runs from the constructor, so config is set before any token call.
     */
    private void init_() {
        this.config = ConfigHandler.getInstance_(context_);
        this.pushHandler = PushHandler.getInstance_(context_);
    }

    @Override
    public void startService(Context context) {

    }

    @Override
    public void requestToken(Context context) {

    }

    @Override
    public String getToken() {
        // Returns whatever the config holds; no request for a token is made here.
        return config.getPushGoogleToken();
    }

    @Override
    public void setToken(String token) {
        // Stores the token through the config handler, so the next getToken call reads this value
        // back from it.
        config.setPushGoogleToken(token);
    }

    @Override
    public String getName() {
        return "Google";
    }
}
