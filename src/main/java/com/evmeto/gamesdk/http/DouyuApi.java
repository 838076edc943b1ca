/*
 * A singleton that wraps the server endpoints. Each public method puts its own parameters in an
 * ordered map and passes the URL, HTTP method and bean class to execute. execute adds the common
 * parameters, replaces nulls, signs the map and queues a RequestTask. That task's JsonHttpCallback
 * turns the JSON into the given bean class before calling the ResponseCallback.
 */
package com.evmeto.gamesdk.http;

import android.content.Context;

import com.evmeto.gamesdk.DouyuGameSdk;
import com.evmeto.gamesdk.bean.BallSwitchBean;
import com.evmeto.gamesdk.bean.JsonBean;
import com.evmeto.gamesdk.bean.LoginBean;
import com.evmeto.gamesdk.bean.PosBean;
import com.evmeto.gamesdk.bean.RefreshTokenBean;
import com.evmeto.gamesdk.bean.SidBean;
import com.evmeto.gamesdk.util.SdkUtils;
import com.evmeto.gamesdk.util.SpUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 斗鱼游戏SDK服务器接口
 */
public final class DouyuApi {
    private static final String TAG = DouyuApi.class.getSimpleName();

    private static final DouyuApi instance = new DouyuApi();

    public static DouyuApi getInstance() {
        return instance;
    }

    private DouyuApi() {
    }

    /**
     * 用授权页返回的code换取access_token和openid
     */
    public void login(Context context, String code, ResponseCallback callback) {
        SdkUtils.logDebug(TAG, "login");
        // LinkedHashMap keeps insertion order, so the parameters are iterated, and signed, in the
        // order they are added.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code", code);
        execute(context, HttpUtil.post().setUrl(ApiConfig.apiHost + "/v1/game/token"), params, callback, LoginBean.class);
    }

    /**
     * access_token短期过期后刷新
     */
    public void refreshToken(Context context, ResponseCallback callback) {
        SdkUtils.logDebug(TAG, "refreshToken");
        Map<String, String> params = new LinkedHashMap<>();
        // Taken from stored preferences. If nothing is stored, execute sends an empty string.
        params.put("openid", SpUtils.getString2(context, "openid"));
        execute(context, HttpUtil.post().setUrl(ApiConfig.apiHost + "/v1/game/refreshToken"), params, callback, RefreshTokenBean.class);
    }

    /**
     * 已登录用户的sid, 同时校验登录状态
     */
    public void getSid(Context context, ResponseCallback callback) {
        SdkUtils.logDebug(TAG, "getSid");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("openid", SpUtils.getString2(context, "openid"));
        // A GET request, unlike login and refreshToken, which are POSTs.
        execute(context, HttpUtil.get().setUrl(ApiConfig.apiHost + "/v1/game/sid"), params, callback, SidBean.class);
    }

    /**
     * 推广位数据 (1气泡 2开屏广告 4退出弹窗)
     */
    public void getPopularize(Context context, int posId, ResponseCallback callback) {
        SdkUtils.logDebug(TAG, "getPopularize posId:" + posId);
        Map<String, String> params = new LinkedHashMap<>();
        // Sent as a decimal string, for example posId 4 becomes "4".
        params.put("posid", String.valueOf(posId));
        execute(context, HttpUtil.get().setUrl(ApiConfig.apiHost + "/v1/game/popularize"), params, callback, PosBean.class);
    }

    /**
     * 悬浮球开关
     */
    public void getBallSwitch(Context context, ResponseCallback callback) {
        SdkUtils.logDebug(TAG, "getBallSwitch");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("openid", SpUtils.getString2(context, "openid"));
        execute(context, HttpUtil.get().setUrl(ApiConfig.apiHost + "/v1/game/ballSwitch"), params, callback, BallSwitchBean.class);
    }

    /**
     * Adds the common parameters, signs them all and runs the request on HttpUtil's executor.
     */
    private static <T extends JsonBean> void execute(Context context, HttpRequest2 request, Map<String, String> params,
                                                     ResponseCallback callback, Class<T> dataClass) {
        // The common parameters are added after the endpoint's own, so a common key would
        // overwrite a same-named endpoint key.
        params.put("app_id", SdkUtils.getAppId2());
        params.put("oauth2id", SdkUtils.getAppIdFromManifest(context));
        params.put("channel_1", SdkUtils.getCh1Id());
        params.put("channel_2", SdkUtils.getCh2Id());
        params.put("sdk_version", DouyuGameSdk.getSDKVersion());
        params.put("app_version", SdkUtils.getVersionName(context));
        // Before login there is no token, and the null is sent as "".
        params.put("access_token", SpUtils.getString2(context, "access_token"));
        params.put("timestamp", SdkUtils.currentTimestamp());
        // Every null becomes "", so neither the signature nor the request ever sees a null.
        // Setting a value through the entry does not change the map's structure, so this is
        // allowed during iteration.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
        // The signature is added last. It covers every parameter, including timestamp, but not
        // itself.
        params.put("sign", SdkUtils.buildSignature(params));
        request.setParams(params);
        // The request runs on HttpUtil's executor thread. The map passed in is modified in place
        // and then owned by the request.
        HttpUtil.executor.execute(new RequestTask(request, new JsonHttpCallback<>(context, callback, dataClass)));
    }
}
