/*
 * Sets the static app reference, then starts the game SDK and VCloudHelper in that order, once per
 * process in onCreate.
 */
package cn.v5.peiwan.base;

import android.app.Application;
import android.content.res.Configuration;

import com.evmeto.gamesdk.DouyuGameSdk;
import com.evmeto.gamesdk.util.SdkUtils;
import com.umeng.analytics.AnalyticsConfig;

/**
 * The application: it brings up the game SDK (before anything reads its DrawableRes) and the IM
 * SDK.
 */
public class MainApplication extends Application {

    private static MainApplication app;

    public static MainApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // The game SDK gets the app id from the manifest, the channel from the analytics config,
        // and portrait orientation.
        DouyuGameSdk.getInstance().init(this, SdkUtils.getAppIdFromManifest(this), AnalyticsConfig.getChannel(this), "",
                Configuration.ORIENTATION_PORTRAIT);
        VCloudHelper.getInstance().initVCloudSDKByApp(this);
    }
}
