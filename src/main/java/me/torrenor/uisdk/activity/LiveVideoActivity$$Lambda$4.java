package me.torrenor.uisdk.activity;

import android.view.View;


/**
 * Click listener that forwards the clicked view to _lambda$afterViews$4. It keeps its activity
 * reachable while the view holds the listener.
 */
final class LiveVideoActivity$$Lambda$4 implements View.OnClickListener {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$4(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$4(activity);
    }

    public static View.OnClickListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$4(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity._lambda$afterViews$4(view);
    }
}
