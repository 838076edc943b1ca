/*
 * Handles the splash position response by comparing the first entry's image URL with the URL saved
 * under "splash_url". When they differ, it clears the saved URL and the cached file, then starts a
 * download of the new image. A SplashImageSaver holding the same manager, context and URL is
 * passed to HttpUtil.loadBitmap as the handler. Errors are only logged and leave the current cache
 * in place.
 */
package com.evmeto.gamesdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.gamesdk.bean.DetailBean;
import com.evmeto.gamesdk.bean.JsonBean;
import com.evmeto.gamesdk.bean.PosBean;
import com.evmeto.gamesdk.http.HttpUtil;
import com.evmeto.gamesdk.http.ResponseCallback;

import java.io.File;
import java.util.List;

final class SplashCallback implements ResponseCallback {

    @Override
    public final void onSuccess(JsonBean bean) {
        PosBean posBean = (PosBean) bean;
        SdkUtils.logDebug(PopupManager.TAG, "requestSplash http onSuccess");
        if (posBean != null && "2".equals(posBean.getPosId())) { // 开屏广告
            String splash = null;
            List<DetailBean> details = posBean.getDetails();
            if (details != null && details.size() > 0) {
                DetailBean detail = details.get(0);
                if (detail != null) {
                    splash = detail.getMtImg();
                }
            }
            String lastSplashUrl = SpUtils.getString2(context, "splash_url");
            SdkUtils.logDebug(PopupManager.TAG, "requestSplash curSplash:" + splash + " lastSplash:" + lastSplashUrl);
            // Reload when the server now has no image but one was saved, or has an image that
            // differs from the saved one. Example: saved "u1" and new "u2" reloads; both empty, or
            // both "u1", does nothing.
            if ((TextUtils.isEmpty(splash) && !TextUtils.isEmpty(lastSplashUrl))
                    || (!TextUtils.isEmpty(splash) && !splash.equals(lastSplashUrl))) { // 启动广告url地址发生了改变
                loadAndSaveSplash(manager, context, splash);
            }
        }
    }

    @Override
    public final void onError(String code, String msg) {
        SdkUtils.logError(PopupManager.TAG, "requestSplash onError code:" + code + " msg:" + msg);
    }

    private static void loadAndSaveSplash(final PopupManager manager, final Context context, final String splash) {
        SdkUtils.logDebug(PopupManager.TAG, "loadAndSaveSplash splash:" + splash);
        // 替换启动广告缓存文件
        if (context != null) {
            // The saved URL is emptied and the old file removed even when the new URL is empty, so
            // getSplashBitmap then falls back to the bundled image.
            SpUtils.putString2(context, "splash_url", "");
            File splashFile = new File(new File(context.getFilesDir(), "douyusdk"), "splash.jpg");
            if (splashFile.exists()) {
                splashFile.delete();
            }
        }
        if (!TextUtils.isEmpty(splash)) {
            HttpUtil.loadBitmap(splash, new SplashImageSaver(manager, context, splash));
        }
    }

    SplashCallback(PopupManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    final PopupManager manager;
    final Context context;

}
