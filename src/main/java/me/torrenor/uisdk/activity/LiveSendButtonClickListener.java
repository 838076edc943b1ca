/*
 * Adapts handleSendButtonClick to View.OnClickListener so a button can be bound to the activity;
 * every click, repeated taps included, makes one call.
 */
package me.torrenor.uisdk.activity;

import android.view.View;


/**
 * Click listener that forwards the clicked view to handleSendButtonClick on the captured activity.
 * It holds a strong reference to that activity.
 */
final class LiveSendButtonClickListener implements View.OnClickListener {
    private final LiveVideoActivity activity;

    private LiveSendButtonClickListener(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener get$Lambda(LiveVideoActivity activity) {
        return new LiveSendButtonClickListener(activity);
    }

    /**
     * Returns a new listener on each call; outside this class, the private constructor makes this
     * the only way to build one.
     */
    public static View.OnClickListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveSendButtonClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.handleSendButtonClick(view);
    }
}
