/*
 * Adapts handleLineAcceptClick to View.OnClickListener, so a button can be bound to that activity
 * method without extra logic.
 */
package me.torrenor.uisdk.activity;

import android.view.View;


/**
 * Click listener that forwards the clicked view to handleLineAcceptClick on the captured activity.
 * It holds a strong reference to that activity.
 */
final class LiveLineAcceptClickListener implements View.OnClickListener {
    private final LiveVideoActivity activity;

    private LiveLineAcceptClickListener(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(LiveVideoActivity activity) {
        return new LiveLineAcceptClickListener(activity);
    }

    /**
     * Builds a new listener each time; nothing is cached or shared between calls.
     */
    public static View.OnClickListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveLineAcceptClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.handleLineAcceptClick(view);
    }
}
