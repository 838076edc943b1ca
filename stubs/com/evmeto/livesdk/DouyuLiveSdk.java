// Stand-in for the Douyu live-streaming SDK (DouyuLiveSdk.jar): no streaming engine here. It reports
// its own version, not the real SDK's; starting and stopping a show do nothing.
package com.evmeto.livesdk;

import android.app.Activity;

public class DouyuLiveSdk {

    private static final DouyuLiveSdk instance = new DouyuLiveSdk();

    public static DouyuLiveSdk getInstance() {
        return instance;
    }

    public static String getSDKVersion() {
        return "0.0.0-stand-in";
    }

    public void startLive(Activity activity, String appId) {
    }

    public void stopLive(Activity activity) {
    }
}
