/*
 * The result callback the game supplies: params on success, a code and message on failure.
 */
package com.evmeto.gamesdk;

/**
 * SDK结果回调
 */
public interface DouyuCallback {

    void onSuccess(DouyuSdkParams douyuSdkParams);

    void onError(String errorCode, String errorMessage);
}
