package me.torrenor.uisdk.activity;

import android.view.View;


/**
 * Click listener that forwards the clicked view to _lambda$afterViews$7 on the captured activity.
 * It holds a strong reference to that activity.
 */
final class LiveVideoActivity$$Lambda$7 implements View.OnClickListener {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$7(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$7(activity);
    }

    public static View.OnClickListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$7(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity._lambda$afterViews$7(view);
    }
}
