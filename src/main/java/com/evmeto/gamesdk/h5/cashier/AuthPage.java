/*
 * Authorization H5 page shown at full size in portrait. Its URL carries the app id and scope read
 * from the manifest. It closes with RESULT_CANCELED from the title bar, or with a code through
 * AuthJsBridge.
 */
package com.evmeto.gamesdk.h5.cashier;

import android.app.Activity;

import com.evmeto.gamesdk.http.ApiConfig;
import com.evmeto.gamesdk.util.SdkUtils;

public class AuthPage extends WebPage {
    static final String TAG = AuthPage.class.getSimpleName();
    /**
     * 初始化参数中此键为"true"时, 表示强制进入账号切换流程
     */
    public static String switchAccountKey = "switchAccount";

    @Override
    public final String getUrl() {
        String url = ApiConfig.apiHost + "/v1/game/authorize?oauth2id=" + SdkUtils.getAppIdFromManifest(activity) + "&scope=" + SdkUtils.getAppScopeFromManifest(activity);
        // Only the exact string "true" appends "&action=switchAccount". A missing key defaults to
        // "false", and a value such as "TRUE" leaves the URL unchanged.
        String action = sdkParams.get(switchAccountKey, "false");
        SdkUtils.logDebug(TAG, "getUrl action:" + action);
        if ("true".equals(action)) {
            url += "&action=switchAccount";
        }
        return url;
    }

    @Override
    protected final String getTitle() {
        return "斗鱼账号登陆";
    }

    @Override
    protected final PageParams createParams() {
        final PageParams params = new PageParams();
        params.portrait = true;
        return params;
    }

    @Override
    public final void onCloseClick() {
        activity.setResult(Activity.RESULT_CANCELED);
        super.onCloseClick();
    }

    @Override
    public final JsBridge createJsBridge() {
        return new AuthJsBridge(this);
    }
}
