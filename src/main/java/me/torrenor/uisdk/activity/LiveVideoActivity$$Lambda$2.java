package me.torrenor.uisdk.activity;

import android.view.View;


/**
 * Click listener that passes the clicked view to _lambda$afterViews$2 on the captured activity. It
 * keeps a strong reference to the activity for as long as the view holds it.
 */
final class LiveVideoActivity$$Lambda$2 implements View.OnClickListener {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$2(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$2(activity);
    }

    public static View.OnClickListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$2(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity._lambda$afterViews$2(view);
    }
}
