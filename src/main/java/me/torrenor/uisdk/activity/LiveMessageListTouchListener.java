/*
 * Routes touches on the view it is set on to handleMessageListTouch on the activity and returns
 * that boolean unchanged, so that method alone decides whether the view's own touch handling still
 * runs.
 */
package me.torrenor.uisdk.activity;

import android.view.MotionEvent;
import android.view.View;


final class LiveMessageListTouchListener implements View.OnTouchListener {
    private final LiveVideoActivity activity;

    private LiveMessageListTouchListener(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnTouchListener get$Lambda(LiveVideoActivity activity) {
        return new LiveMessageListTouchListener(activity);
    }

    public static View.OnTouchListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveMessageListTouchListener(activity);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return this.activity.handleMessageListTouch(view, event);
    }
}
