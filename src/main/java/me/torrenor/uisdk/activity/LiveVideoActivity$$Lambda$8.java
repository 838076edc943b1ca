package me.torrenor.uisdk.activity;

import android.view.View;


/**
 * Click listener that forwards the clicked view to _lambda$afterViews$8 on the captured activity.
 * The activity reference is final and set only once, in the constructor.
 */
final class LiveVideoActivity$$Lambda$8 implements View.OnClickListener {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$8(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$8(activity);
    }

    public static View.OnClickListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$8(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity._lambda$afterViews$8(view);
    }
}
