/*
 * Adapts the activity's handleCloseButtonClick to View.OnClickListener so a button can be wired to
 * it; the listener adds no logic of its own.
 */
package me.torrenor.uisdk.activity;

import android.view.View;


/**
 * Click listener that passes the clicked view to handleCloseButtonClick on the captured activity. It
 * keeps a strong reference to the activity for as long as the view holds it.
 */
final class LiveCloseButtonClickListener implements View.OnClickListener {
    private final LiveVideoActivity activity;

    private LiveCloseButtonClickListener(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(LiveVideoActivity activity) {
        return new LiveCloseButtonClickListener(activity);
    }

    /**
     * Returns a fresh listener on each call; the private constructor leaves this as the way to
     * build one.
     */
    public static View.OnClickListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveCloseButtonClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.handleCloseButtonClick(view);
    }
}
