/*
 * Supplies DivergeView with bitmaps by sending each request to
 * LiveVideoActivity.getPraiseHeartBitmap, so the activity chooses the image for each item.
 */
package me.torrenor.uisdk.activity;

import android.graphics.Bitmap;


import me.torrenor.uisdk.activity.view.DivergeView;

/**
 * DivergeViewProvider that asks the activity's getPraiseHeartBitmap for the Bitmap to use for each item.
 * Whatever that method returns, including null, goes straight back to DivergeView.
 */
final class LivePraiseBitmapProvider implements DivergeView.DivergeViewProvider {
    private final LiveVideoActivity activity;

    private LivePraiseBitmapProvider(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static DivergeView.DivergeViewProvider get$Lambda(LiveVideoActivity activity) {
        return new LivePraiseBitmapProvider(activity);
    }

    public static DivergeView.DivergeViewProvider lambdaFactory$(LiveVideoActivity activity) {
        return new LivePraiseBitmapProvider(activity);
    }

    @Override
    public Bitmap getBitmap(Object item) {
        // The item is passed through untouched; its type and meaning are settled between
        // DivergeView and the activity method.
        return this.activity.getPraiseHeartBitmap(item);
    }
}
