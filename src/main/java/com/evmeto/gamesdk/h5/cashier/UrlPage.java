/*
 * Loads whatever "url" the caller put in DouyuSdkParams. It fills the screen in portrait games and
 * is a left-aligned panel in landscape ones.
 */
package com.evmeto.gamesdk.h5.cashier;

import android.view.Gravity;

import com.evmeto.gamesdk.DouyuGameSdk;
import com.evmeto.gamesdk.util.SdkUtils;

public class UrlPage extends WebPage {
    private static final String TAG = UrlPage.class.getSimpleName();

    @Override
    public final String getUrl() {
        // A missing key gives an empty string, which is passed to loadUrl as is.
        final String url = sdkParams.get("url", "");
        SdkUtils.logDebug(TAG, "getUrl url:" + url);
        return url;
    }

    @Override
    protected final PageParams createParams() {
        final PageParams params = new PageParams();
        params.portrait = DouyuGameSdk.getInstance().isGamePortrait();
        if (params.portrait) {
            params.width = PageParams.AUTO_SIZE;
            params.height = PageParams.AUTO_SIZE;
        } else {
            // 横屏
            params.width = activity.getResources().getDisplayMetrics().widthPixels / 2 + (int) SdkUtils.dpToPx(88f);
            params.height = PageParams.AUTO_SIZE;
            params.gravity = Gravity.LEFT;
        }
        return params;
    }
}
