/*
 * Keeps one static listener each for login, pay, general SDK errors and bubble events, and routes
 * success and error notifications to them. Each setter replaces the previous listener. Dispatch
 * does nothing while a listener is unset, so events before registration are dropped. Login, pay
 * and SDK events are also logged at error level; bubble events are not.
 */
package com.evmeto.gamesdk.util;

import com.evmeto.gamesdk.DouyuCallback;
import com.evmeto.gamesdk.DouyuSdkParams;

/**
 * 统一管理回调
 */
public final class CallbackManager {

    /**
     * Shared static state, changed only through the setters below; passing null unregisters a
     * listener.
     */
    private static DouyuCallback loginCallback;
    private static DouyuCallback payCallback;
    private static DouyuCallback sdkCallback;
    private static DouyuCallback bubbleCallback;

    public static void setLoginCallback(DouyuCallback callback) {
        loginCallback = callback;
    }

    public static void setPayCallback(DouyuCallback callback) {
        payCallback = callback;
    }

    public static void setSdkCallback(DouyuCallback callback) {
        sdkCallback = callback;
    }

    public static void setBubbleCallback(DouyuCallback callback) {
        bubbleCallback = callback;
    }

    public static void onLoginSuccess(DouyuSdkParams douyuSdkParams) {
        SdkUtils.logError("login", "success");
        dispatchSuccess(loginCallback, douyuSdkParams);
    }

    public static void onLoginError(String code, String msg) {
        SdkUtils.logError("login", "error code:" + code + " msg:" + msg);
        dispatchError(loginCallback, code, msg);
    }

    /**
     * Pay success carries no parameters; the registered callback receives null.
     */
    public static void onPaySuccess() {
        SdkUtils.logError("pay", "success");
        dispatchSuccess(payCallback, null);
    }

    public static void onPayError(String code, String msg) {
        SdkUtils.logError("pay", "error code:" + code + " msg:" + msg);
        dispatchError(payCallback, code, msg);
    }

    public static void onSdkError(String code, String msg) {
        SdkUtils.logError("sdk", "error code:" + code + " msg:" + msg);
        dispatchError(sdkCallback, code, msg);
    }

    public static void onBubbleSuccess(DouyuSdkParams douyuSdkParams) {
        dispatchSuccess(bubbleCallback, douyuSdkParams);
    }

    public static void onBubbleError(String code, String msg) {
        dispatchError(bubbleCallback, code, msg);
    }

    /**
     * The null check lets any on* method run before its matching setter without failing.
     */
    private static void dispatchSuccess(DouyuCallback callback, DouyuSdkParams douyuSdkParams) {
        if (callback != null) {
            callback.onSuccess(douyuSdkParams);
        }
    }

    private static void dispatchError(DouyuCallback callback, String code, String msg) {
        if (callback != null) {
            callback.onError(code, msg);
        }
    }

}
