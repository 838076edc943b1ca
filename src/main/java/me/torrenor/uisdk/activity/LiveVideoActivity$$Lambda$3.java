package me.torrenor.uisdk.activity;

import android.view.View;


/**
 * Click listener that forwards the clicked view to _lambda$afterViews$3 on the captured activity.
 * It holds a strong reference to that activity.
 */
final class LiveVideoActivity$$Lambda$3 implements View.OnClickListener {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$3(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$3(activity);
    }

    public static View.OnClickListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$3(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity._lambda$afterViews$3(view);
    }
}
