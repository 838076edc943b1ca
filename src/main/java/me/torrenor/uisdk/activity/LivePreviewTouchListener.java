/*
 * Routes touches on the view it is attached to into handlePreviewTouch and returns that method's
 * result unchanged; returning true stops the view's own onTouchEvent from running for that event.
 */
package me.torrenor.uisdk.activity;

import android.view.MotionEvent;
import android.view.View;


final class LivePreviewTouchListener implements View.OnTouchListener {
    private final LiveVideoActivity activity;

    private LivePreviewTouchListener(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnTouchListener get$Lambda(LiveVideoActivity activity) {
        return new LivePreviewTouchListener(activity);
    }

    public static View.OnTouchListener lambdaFactory$(LiveVideoActivity activity) {
        return new LivePreviewTouchListener(activity);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return this.activity.handlePreviewTouch(view, event);
    }
}
