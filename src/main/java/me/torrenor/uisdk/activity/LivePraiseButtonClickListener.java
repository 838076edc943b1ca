/*
 * Adapts handlePraiseButtonClick to View.OnClickListener so a button's clicks reach the activity;
 * it keeps no state beyond the activity reference.
 */
package me.torrenor.uisdk.activity;

import android.view.View;


/**
 * Click listener that forwards the clicked view to handlePraiseButtonClick. It keeps its activity
 * reachable while the view holds the listener.
 */
final class LivePraiseButtonClickListener implements View.OnClickListener {
    private final LiveVideoActivity activity;

    private LivePraiseButtonClickListener(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(LiveVideoActivity activity) {
        return new LivePraiseButtonClickListener(activity);
    }

    /**
     * Each call builds a separate listener bound to the given activity.
     */
    public static View.OnClickListener lambdaFactory$(LiveVideoActivity activity) {
        return new LivePraiseButtonClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.handlePraiseButtonClick(view);
    }
}
