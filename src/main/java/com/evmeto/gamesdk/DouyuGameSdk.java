/*
 * A singleton entry point that keeps the configuration passed to init and exposes it through
 * getters for other SDK code. login and checkLoginState both register the game's callback with
 * CallbackManager first. Both routes end in onLoginSuccess, which reports sid and openid and then
 * fetches the exit popup, bubble and float ball settings. init must run before anything that reads
 * context, appId or the channel ids, because these stay null until then.
 */
package com.evmeto.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.evmeto.gamesdk.bean.BallSwitchBean;
import com.evmeto.gamesdk.bean.JsonBean;
import com.evmeto.gamesdk.bean.SidBean;
import com.evmeto.gamesdk.http.DouyuApi;
import com.evmeto.gamesdk.http.ResponseCallback;
import com.evmeto.gamesdk.util.CallbackManager;
import com.evmeto.gamesdk.util.PopupManager;
import com.evmeto.gamesdk.util.SdkUtils;
import com.evmeto.gamesdk.util.SpUtils;
import com.evmeto.gamesdk.view.floatview.FloatViewManager;

/**
 * 斗鱼游戏SDK入口
 */
public final class DouyuGameSdk {
    private static final String TAG = DouyuGameSdk.class.getSimpleName();

    /**
     * 调试模式: 打印调试日志, https请求信任所有证书
     */
    public static boolean DEBUG = false;

    private static final String SDK_VERSION = "1.0.0";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final DouyuGameSdk instance = new DouyuGameSdk();

    /**
     * Shared across calls: init asks it for the splash, onLoginSuccess for the exit popup
     * position, and showExitDialog uses it.
     */
    private final PopupManager popupManager = new PopupManager();
    /**
     * Holds the application context, so the singleton keeps no reference to an Activity.
     */
    private Context context;
    private String appId;
    private String ch1id;
    private String ch2id;
    private boolean gamePortrait;

    public static DouyuGameSdk getInstance() {
        return instance;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    private DouyuGameSdk() {
    }

    /**
     * 初始化, 应在Application中调用
     * @param appId 斗鱼分配的游戏appid
     * @param ch1id 一级渠道号
     * @param ch2id 二级渠道号
     * @param orientation 游戏的屏幕方向, Configuration.ORIENTATION_PORTRAIT或ORIENTATION_LANDSCAPE
     */
    public void init(Context context, String appId, String ch1id, String ch2id, int orientation) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.ch1id = ch1id;
        this.ch2id = ch2id;
        // Only ORIENTATION_PORTRAIT gives portrait. Any other value, including
        // ORIENTATION_UNDEFINED (0), is treated as landscape.
        this.gamePortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        SdkUtils.logDebug(TAG, "init appId:" + appId + " ch1id:" + ch1id + " ch2id:" + ch2id + " portrait:" + gamePortrait);
        // 开屏广告下载后缓存, 下次启动时显示
        popupManager.requestSplash(this.context);
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getCh1id() {
        return ch1id;
    }

    public String getCh2id() {
        return ch2id;
    }

    public boolean isGamePortrait() {
        return gamePortrait;
    }

    /**
     * 打开斗鱼账号登录页, 结果由callback返回
     */
    public void login(Activity activity, DouyuCallback callback) {
        // Registered before AuthProxyActivity starts, so the relay's success or error reaches this
        // callback.
        CallbackManager.setLoginCallback(callback);
        AuthProxyActivity.start(activity, false);
    }

    /**
     * 检查登录状态: 有保存的登录口令时向服务器校验, 成功时返回sid和openid; 未登录时返回错误
     */
    public void checkLoginState(final Activity activity, DouyuCallback callback) {
        CallbackManager.setLoginCallback(callback);
        // With no stored token this reports "-101" at once and makes no network call.
        if (!SdkUtils.hasToken(activity)) {
            CallbackManager.onLoginError("-101", "用户未登录");
            return;
        }
        DouyuApi.getInstance().getSid(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonBean bean) {
                // Assumes getSid delivers a SidBean. The server's sid goes on to the same success
                // path a fresh login uses.
                onLoginSuccess(activity, ((SidBean) bean).getSid());
            }

            @Override
            public void onError(String code, String msg) {
                CallbackManager.onLoginError(code, msg);
            }
        });
    }

    /**
     * 退出弹窗, 确认退出时callback.onSuccess, 取消时onError("-100")
     */
    public void showExitDialog(Activity activity, DouyuCallback callback) {
        popupManager.showExitDialog(activity, callback);
    }

    /**
     * SDK的错误回调 (如登录过期需要重新登录)
     */
    public void setSdkCallback(DouyuCallback callback) {
        CallbackManager.setSdkCallback(callback);
    }

    /**
     * 登录成功: 回调游戏, 然后请求退出弹窗, 气泡和悬浮球开关
     */
    void onLoginSuccess(final Activity activity, String sid) {
        // The openid comes from stored preferences, not from the server reply, so it is the one
        // saved at login.
        CallbackManager.onLoginSuccess(new DouyuSdkParams()
                .put("sid", sid)
                .put("openid", SpUtils.getString2(activity, "openid")));
        // Runs after the game has its success callback, so these follow-up requests never delay
        // the login result.
        popupManager.requestExitPos(activity);
        PopupManager.requestBubble(activity);
        DouyuApi.getInstance().getBallSwitch(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonBean bean) {
                BallSwitchBean ballSwitch = (BallSwitchBean) bean;
                // The ball is shown only when the switch is exactly "1". A null bean or any other
                // value hides it.
                if (ballSwitch != null && "1".equals(ballSwitch.getBallSwitch())) {
                    FloatViewManager.getInstance().show(activity, ballSwitch.getBallUrl());
                } else {
                    FloatViewManager.getInstance().hide();
                }
            }

            @Override
            public void onError(String code, String msg) {
                // On failure the error is only logged, and the float ball is left as it was.
                SdkUtils.logError(TAG, "getBallSwitch onError code:" + code + " msg:" + msg);
            }
        });
    }
}
