package me.torrenor.uisdk.activity;

import android.view.View;


/**
 * Click listener that forwards the clicked view to _lambda$afterViews$5 on the captured activity.
 * Every click produces the same call, with only the view passed along.
 */
final class LiveVideoActivity$$Lambda$5 implements View.OnClickListener {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$5(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$5(activity);
    }

    public static View.OnClickListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$5(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity._lambda$afterViews$5(view);
    }
}
