/*
 * Adult-validation H5 page shown as a fixed 288 by 428 dp portrait window centred on screen. It
 * reports RESULT_CANCELED when closed from the title bar and RESULT_OK through its bridge on
 * success.
 */
package com.evmeto.gamesdk.h5.cashier;

import android.app.Activity;
import android.view.Gravity;

import com.evmeto.gamesdk.http.ApiConfig;
import com.evmeto.gamesdk.util.SdkUtils;

public class AdultValidPage extends WebPage {
    static final String TAG = AdultValidPage.class.getSimpleName();

    @Override
    public final String getUrl() {
        return ApiConfig.apiHost + "/v1/game/adultValid";
    }

    @Override
    protected final PageParams createParams() {
        final PageParams params = new PageParams();
        params.portrait = true;
        params.width = (int) SdkUtils.dpToPx(288f);
        params.height = (int) SdkUtils.dpToPx(428f);
        params.gravity = Gravity.CENTER;
        return params;
    }

    @Override
    public final void onCloseClick() {
        // The result is set before finish so a caller that used startForResult sees the cancel.
        activity.setResult(Activity.RESULT_CANCELED);
        super.onCloseClick();
    }

    @Override
    public final JsBridge createJsBridge() {
        return new AdultValidBridge(this);
    }
}
