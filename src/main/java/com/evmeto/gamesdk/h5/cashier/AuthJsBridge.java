/*
 * Bridge for AuthPage that adds Js_call_Java_Oauth. That method returns the authorization code to
 * the caller as the "code" extra with RESULT_OK and closes the activity.
 */
package com.evmeto.gamesdk.h5.cashier;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.evmeto.gamesdk.util.SdkUtils;

final class AuthJsBridge extends JsBridge {
    final AuthPage authPage;

    AuthJsBridge(AuthPage page) {
        super(page);
        this.authPage = page;
    }

    @JavascriptInterface
    public final void Js_call_Java_Oauth(String code) {
        SdkUtils.logDebug(AuthPage.TAG, "Js_call_Java_Oauth");
        authPage.activity.setResult(Activity.RESULT_OK, new Intent().putExtra("code", code));
        authPage.activity.finish();
    }
}
