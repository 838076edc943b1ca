/*
 * Animator update listener that, on every frame, passes the target visibility captured at creation
 * and the animator itself to the editor view's recorder-view show-or-hide handler.
 */
package me.torrenor.uisdk.activity.view;

import android.animation.ValueAnimator;

final class RecorderViewAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final BaseSendEditorView editorView;

    /**
     * This int visibility value is fixed for the listener's lifetime and every frame reports the
     * same target, so moving toward a different visibility needs a different listener.
     */
    private final int targetVisibility;

    private RecorderViewAnimatorUpdateListener(BaseSendEditorView editorView, int targetVisibility) {
        this.editorView = editorView;
        this.targetVisibility = targetVisibility;
    }

    private static ValueAnimator.AnimatorUpdateListener get$Lambda(BaseSendEditorView editorView, int targetVisibility) {
        return new RecorderViewAnimatorUpdateListener(editorView, targetVisibility);
    }

    public static ValueAnimator.AnimatorUpdateListener lambdaFactory$(BaseSendEditorView editorView, int targetVisibility) {
        return new RecorderViewAnimatorUpdateListener(editorView, targetVisibility);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        editorView._lambda$showOrHideRecorderView$10(targetVisibility, animation);
    }
}
