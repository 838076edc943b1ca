package me.torrenor.uisdk.activity;

import android.graphics.Bitmap;


import me.torrenor.uisdk.activity.view.DivergeView;

/**
 * DivergeViewProvider that asks the activity's _lambda$null$0 for the Bitmap to use for each item.
 * Whatever that method returns, including null, goes straight back to DivergeView.
 */
final class LiveVideoActivity$$Lambda$27 implements DivergeView.DivergeViewProvider {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$27(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static DivergeView.DivergeViewProvider get$Lambda(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$27(activity);
    }

    public static DivergeView.DivergeViewProvider lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$27(activity);
    }

    @Override
    public Bitmap getBitmap(Object item) {
        return this.activity._lambda$null$0(item);
    }
}
