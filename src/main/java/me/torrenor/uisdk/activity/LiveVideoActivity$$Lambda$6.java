package me.torrenor.uisdk.activity;

import android.view.KeyEvent;
import android.widget.TextView;


/**
 * Editor-action listener that passes the view, action id and key event unchanged to
 * _lambda$afterViews$6. The returned boolean tells TextView whether the action was handled.
 */
final class LiveVideoActivity$$Lambda$6 implements TextView.OnEditorActionListener {
    private final LiveVideoActivity activity;

    private LiveVideoActivity$$Lambda$6(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static TextView.OnEditorActionListener get$Lambda(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$6(activity);
    }

    public static TextView.OnEditorActionListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveVideoActivity$$Lambda$6(activity);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        return this.activity._lambda$afterViews$6(view, actionId, event);
    }
}
