/*
 * Bridge for AdultValidPage. When JavaScript finishes with ok == 1, it sets RESULT_OK on the
 * activity before the inherited finish runs. Any other value leaves whatever result was already
 * set.
 */
package com.evmeto.gamesdk.h5.cashier;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.evmeto.gamesdk.util.SdkUtils;

final class AdultValidBridge extends JsBridge {
    final AdultValidPage adultValidPage;

    AdultValidBridge(AdultValidPage page) {
        super(page);
        this.adultValidPage = page;
    }

    @JavascriptInterface
    @Override
    public final void Js_call_Java_finish(int ok) {
        SdkUtils.logDebug(AdultValidPage.TAG, "Js_call_Java_finish result:" + ok);
        if (ok == 1) {
            adultValidPage.activity.setResult(Activity.RESULT_OK);
        }
        super.Js_call_Java_finish(ok);
    }
}
