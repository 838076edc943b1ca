package me.torrenor.uisdk.activity;

import android.view.MotionEvent;
import android.view.View;


final class LiveVideoActivity$$Lambda$10 implements View.OnTouchListener {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$10(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static View.OnTouchListener get$Lambda(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$10(activity);
    }

    public static View.OnTouchListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$10(activity);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return this.activity._lambda$afterViews$10(view, event);
    }
}
