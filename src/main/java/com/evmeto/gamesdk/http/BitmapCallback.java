/*
 * Receives the result of HttpUtil.loadBitmap.
 */
package com.evmeto.gamesdk.http;

import android.graphics.Bitmap;

/**
 * 图片下载回调, 在主线程调用; 下载失败时bitmap为null
 */
public interface BitmapCallback {

    void onSuccess(Bitmap bitmap);
}
