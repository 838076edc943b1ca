/*
 * Adapts handleInputEditorAction on LiveVideoActivity to TextView.OnEditorActionListener, so
 * editor actions from a text field reach the activity.
 */
package me.torrenor.uisdk.activity;

import android.view.KeyEvent;
import android.widget.TextView;


/**
 * Editor-action listener that passes the view, action id and key event unchanged to
 * handleInputEditorAction. The returned boolean tells TextView whether the action was handled.
 */
final class LiveInputEditorActionListener implements TextView.OnEditorActionListener {
    private final LiveVideoActivity activity;

    private LiveInputEditorActionListener(LiveVideoActivity activity) {
        this.activity = activity;
    }

    private static TextView.OnEditorActionListener get$Lambda(LiveVideoActivity activity) {
        return new LiveInputEditorActionListener(activity);
    }

    public static TextView.OnEditorActionListener lambdaFactory$(LiveVideoActivity activity) {
        return new LiveInputEditorActionListener(activity);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The event is null when the action does not come from an enter key, and it is passed on
        // as is.
        return this.activity.handleInputEditorAction(view, actionId, event);
    }
}
