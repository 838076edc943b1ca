/*
 * Receives a downloaded Bitmap and caches it as douyusdk/splash.jpg under the app's internal files
 * directory, as a JPEG at quality 100. A null bitmap is ignored.
 */
package com.evmeto.gamesdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.evmeto.gamesdk.http.BitmapCallback;

import java.io.File;
import java.io.FileOutputStream;

final class SplashImageSaver implements BitmapCallback {

    final PopupManager parentDialog;
    final Context context;
    final String imageUrl;

    SplashImageSaver(PopupManager parentDialog, Context context, String imageUrl) {
        this.parentDialog = parentDialog;
        this.context = context;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        if (bitmap != null) {
            File file = new File(context.getFilesDir(), "douyusdk");
            if (!file.exists()) {
                file.mkdirs();
            }
            File imgFile = new File(file, "splash.jpg");
            try {
                FileOutputStream fos = new FileOutputStream(imgFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // The URL is saved only after the file has been written, flushed and closed, so an
                // exception during writing leaves the stored splash_url unchanged.
                SpUtils.putString2(context, "splash_url", imageUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
