/*
 * Links a ValueAnimator to the editor view: on every animation frame it passes the target height
 * fixed at creation, together with the animator, to the editor, which does all the per-frame work.
 */
package me.torrenor.uisdk.activity.view;

import android.animation.ValueAnimator;

final class AnimatePanelAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final BaseSendEditorView editorView;

    /**
     * This stays the same for the listener's lifetime and is sent with every frame, so animating
     * toward a different height needs a new listener.
     */
    private final int targetHeight;

    private AnimatePanelAnimatorUpdateListener(BaseSendEditorView editorView, int targetHeight) {
        this.editorView = editorView;
        this.targetHeight = targetHeight;
    }

    private static ValueAnimator.AnimatorUpdateListener get$Lambda(BaseSendEditorView editorView, int targetHeight) {
        return new AnimatePanelAnimatorUpdateListener(editorView, targetHeight);
    }

    /**
     * Each call returns a new listener, and nothing is cached or shared between instances.
     */
    public static ValueAnimator.AnimatorUpdateListener lambdaFactory$(BaseSendEditorView editorView, int targetHeight) {
        return new AnimatePanelAnimatorUpdateListener(editorView, targetHeight);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        editorView._lambda$animatePanel$5(targetHeight, animation);
    }
}
