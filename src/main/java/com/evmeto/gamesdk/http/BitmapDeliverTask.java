/*
 * A Runnable that pairs a BitmapDownloadTask with its result. When posted, it forwards the bitmap
 * to that task's callback.
 */
package com.evmeto.gamesdk.http;

import android.graphics.Bitmap;

/**
 * Hands a downloaded bitmap (null when the download failed) to its callback on the main thread.
 */
final class BitmapDeliverTask implements Runnable {

    final BitmapDownloadTask task;
    final Bitmap bitmap;

    BitmapDeliverTask(BitmapDownloadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // A task with no callback simply drops the bitmap.
        if (task.callback != null) {
            task.callback.onSuccess(bitmap);
        }
    }
}
