/*
 * Turns a JSON response into a typed bean for a ResponseCallback. onSuccess first parses the
 * envelope as a BaseBean and branches on its code. "0" parses the data object into dataClass, and
 * "901" asks DouyuApi to refresh the token with a TokenRefreshCallback that resends the same
 * request through this object. "902" clears the saved tokens and reports "-101", and any other
 * code forwards code and message. A response with neither code nor data is parsed whole.
 */
package com.evmeto.gamesdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.gamesdk.bean.BaseBean;
import com.evmeto.gamesdk.bean.JsonBean;
import com.evmeto.gamesdk.util.SdkUtils;

import org.json.JSONObject;

public class JsonHttpCallback<T extends JsonBean> implements HttpCallback{
    private static final String TAG = JsonHttpCallback.class.getSimpleName();
    Context context;
    ResponseCallback callback;
    private Class<T> dataClass;

    public JsonHttpCallback(Context context, ResponseCallback callback, Class<T> dataClass) {
        this.context = context;
        this.callback = callback;
        this.dataClass = dataClass;
    }

    @Override
    public final void onSuccess(final HttpRequest2 request,final JSONObject result) {
        // With no context or no request, the caller's callback is never invoked.
        if (context == null || request == null) {
            return;
        }
        SdkUtils.logDebug(TAG, "http " + request.getUrl() + " onSuccess" + " result:" + result);
        if (callback != null) {
            BaseBean baseBean = parse(result, BaseBean.class);
            // The envelope branch is taken when the code is non-empty or the data is present.
            if (!TextUtils.isEmpty(baseBean.getCode()) || baseBean.getData() != null) {
                if ("0".equals(baseBean.getCode())) {
                    // Only the data object, not the whole response, fills the dataClass bean.
                    callback.onSuccess(parse(baseBean.getData(), dataClass));
                } else if ("901".equals(baseBean.getCode())) {
                    SdkUtils.logDebug(TAG, "http " + request.getUrl() + " onSuccess CODE_TOKEN_SHORT_OVERDUE");
                    // The retried request comes back through this same onSuccess, so another "901"
                    // starts another refresh.
                    DouyuApi.getInstance().refreshToken(context, new TokenRefreshCallback(this, request));
                } else if ("902".equals(baseBean.getCode())) {
                    SdkUtils.logDebug(TAG, "http " + request.getUrl() + " onSuccess CODE_TOKEN_LONG_OVERDUE");
                    // Tokens are cleared before the error is reported, so later requests do not
                    // send them.
                    SdkUtils.saveTokens(context, null, null);
                    callback.onError("-101", "\u7528\u6237\u767b\u5f55\u4fe1\u606f\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {
                    SdkUtils.logDebug(TAG, "http " + request.getUrl() + " onSuccess code:" + baseBean.getCode() + " msg:" + baseBean.getMsg());
                    callback.onError(baseBean.getCode(), baseBean.getMsg());
                }
            } else {
                // 接口没有返回code和data的情况
                callback.onSuccess(parse(result, dataClass));
            }
        }
    }

    @Override
    public final void onError(final HttpRequest2 request,final String code,final String msg) {
        // A null request suppresses the error entirely.
        if (request != null) {
            SdkUtils.logDebug(TAG, "http " + request.getUrl() + " onError code:" + code + " msg:" + msg);
            if (callback != null) {
                callback.onError(code, msg);
            }
        }
    }

    /**
     * Needs dataClass to have an accessible no-argument constructor; any failure in construction
     * or in parse yields null instead of an exception.
     */
    private static <T extends JsonBean> T parse(JSONObject result, Class<T> dataClass) {
        T data = null;
        if (dataClass != null) {
            try {
                data = dataClass.newInstance();
                data.parse(result);
            } catch (Exception e){
                e.printStackTrace();
                data = null;
            }
        }
        return data;
    }
}
