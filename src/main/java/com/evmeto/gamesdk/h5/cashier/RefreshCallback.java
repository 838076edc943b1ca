/*
 * Handles the token refresh started by Js_call_Java_Login_Timeout. A response with both an access
 * token and an open id is saved, and the last finished URL is reloaded. Any other outcome shows a
 * dialog whose "退出" button, through ExitClickListener and ExitRunnable, clears tokens, reports an
 * SDK error and closes the page.
 */
package com.evmeto.gamesdk.h5.cashier;

import android.text.TextUtils;
import android.view.Gravity;

import com.evmeto.gamesdk.bean.JsonBean;
import com.evmeto.gamesdk.bean.RefreshTokenBean;
import com.evmeto.gamesdk.http.ResponseCallback;
import com.evmeto.gamesdk.util.SdkUtils;
import com.evmeto.gamesdk.view.DialogBuilder;
import com.evmeto.gamesdk.view.DialogView;

final class RefreshCallback implements ResponseCallback {
    final WebPage page;

    RefreshCallback(WebPage page) {
        this.page = page;
    }

    @Override
    public final void onSuccess(JsonBean jsonBean) {
        RefreshTokenBean bean = (RefreshTokenBean) jsonBean;
        // A null bean, or an empty token or open id, is treated as a server fault and reported as
        // "-103".
        if (bean == null || TextUtils.isEmpty(bean.getAccessToken()) || TextUtils.isEmpty(bean.getOpenId())) {
            String msg = "服务器异常";

            SdkUtils.logDebug(WebPage.TAG, "showErrorDialog msg:" + msg);

            final DialogView dialog = new DialogView(page.activity);
            DialogBuilder builder = new DialogBuilder()
                    .setMessage(msg)
                    .setButton("退出", new ExitClickListener(page, dialog, "-103", msg));
            dialog.show(builder.build(page.activity), Gravity.CENTER);
        } else {
            SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Login_Timeout refreshToken onSuccess");
            SdkUtils.saveTokens(page.activity, bean.getAccessToken(), bean.getOpenId());
            // Reloads the last page that finished loading, so the page that reported the timeout
            // is loaded again.
            page.loadUrl(page.currentUrl);
        }
    }

    @Override
    public final void onError(String errorCode, String errorMessage) {
        // Only "-101" clears the tokens at once and asks for a new login. Every other error code
        // gets the generic "-103" server-error dialog.
        if ("-101".equals(errorCode)) {
            SdkUtils.logDebug(WebPage.TAG, "Js_call_Java_Login_Timeout refreshToken onError");
            SdkUtils.saveTokens(page.activity, null, null);
            String msg = "登陆过期，请重新登陆";

            SdkUtils.logDebug(WebPage.TAG, "showErrorDialog msg:" + msg);

            final DialogView dialog = new DialogView(page.activity);
            DialogBuilder builder = new DialogBuilder()
                    .setMessage(msg)
                    .setButton("退出", new ExitClickListener(page, dialog, "-101", msg));
            dialog.show(builder.build(page.activity), Gravity.CENTER);
        } else {
            String msg = "服务器异常";

            SdkUtils.logDebug(WebPage.TAG, "showErrorDialog msg:" + msg);

            final DialogView dialog = new DialogView(page.activity);
            DialogBuilder builder = new DialogBuilder()
                    .setMessage(msg)
                    .setButton("退出", new ExitClickListener(page, dialog, "-103", msg));
            dialog.show(builder.build(page.activity), Gravity.CENTER);
        }
    }
}
