/*
 * Wires clicks to LiveVideoActivity.handleLineRejectClick through View.OnClickListener; all reject
 * handling happens in that activity method.
 */
package me.torrenor.uisdk.activity;

import android.view.View;


/**
 * Click listener that forwards the clicked view to handleLineRejectClick on the captured activity.
 * The activity reference is final and set only once, in the constructor.
 */
final class LiveLineRejectClickListener implements View.OnClickListener {
    private final LiveVideoActivity activity;

    private LiveLineRejectClickListener(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(LiveVideoActivity activity) {
        return new LiveLineRejectClickListener(activity);
    }

    /**
     * Returns a new listener for each call; the view holding it keeps the activity reachable until
     * the listener is replaced or the view is released.
     */
    public static View.OnClickListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveLineRejectClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.handleLineRejectClick(view);
    }
}
