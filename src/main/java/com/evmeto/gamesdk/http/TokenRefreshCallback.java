/*
 * Handles the result of the token refresh that JsonHttpCallback starts on code "901". A complete
 * new access token and open id are saved, and the original request is resubmitted on the shared
 * executor with the owning JsonHttpCallback, so its final result reaches the original
 * ResponseCallback. An incomplete refresh reports "-103", and a failed refresh clears the saved
 * tokens and forwards the error.
 */
package com.evmeto.gamesdk.http;

import android.text.TextUtils;

import com.evmeto.gamesdk.bean.JsonBean;
import com.evmeto.gamesdk.bean.RefreshTokenBean;
import com.evmeto.gamesdk.util.SdkUtils;

final class TokenRefreshCallback implements ResponseCallback {

    final JsonHttpCallback owner;
    final HttpRequest2 request;

    TokenRefreshCallback(JsonHttpCallback owner, HttpRequest2 request){
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void onSuccess(JsonBean _bean) {
        // A null bean falls into the failure branch below and is reported as "-103".
        RefreshTokenBean refreshTokenBean = (RefreshTokenBean)_bean;
        if (refreshTokenBean == null || TextUtils.isEmpty(refreshTokenBean.getAccessToken()) || TextUtils.isEmpty(refreshTokenBean.getOpenId())) {
            if (owner.callback != null) {
                owner.callback.onError("-103", "\u66f4\u65b0Token\u5931\u8d25");
            }
        } else {
            SdkUtils.saveTokens(owner.context, refreshTokenBean.getAccessToken(), refreshTokenBean.getOpenId());
            // A request without a URL is not resent; owner.onError then reports "-102", but it
            // ignores a null request, so in that case the caller hears nothing.
            if ((request == null || TextUtils.isEmpty(request.url)) && owner != null) {
                owner.onError(request, "-102", "\u7f51\u7edc\u8bf7\u6c42\u53c2\u6570\u5f02\u5e38");
            } else {
                HttpUtil.executor.execute(new RequestTask(request, owner));
            }
        }
    }

    @Override
    public final void onError(String code, String msg) {
        // Tokens are cleared on any refresh error before the code and message are forwarded.
        SdkUtils.saveTokens(owner.context, null, null);
        if (owner.callback != null ) {
            owner.callback.onError(code, msg);
        }
    }
}
