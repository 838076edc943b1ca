/*
 * Wires a view's clicks to LiveVideoActivity.handleLineButtonClick through View.OnClickListener;
 * the listener keeps no state beyond the activity.
 */
package me.torrenor.uisdk.activity;

import android.view.View;


/**
 * Click listener that forwards the clicked view to handleLineButtonClick on the captured activity.
 * Every click produces the same call, with only the view passed along.
 */
final class LiveLineButtonClickListener implements View.OnClickListener {
    /**
     * Final and set only by the private constructor, which is reached through lambdaFactory$.
     */
    private final LiveVideoActivity activity;

    private LiveLineButtonClickListener(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(LiveVideoActivity activity) {
        return new LiveLineButtonClickListener(activity);
    }

    /**
     * Returns a new listener per call, each bound to the given activity.
     */
    public static View.OnClickListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveLineButtonClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.handleLineButtonClick(view);
    }
}
