/*
 * Runnable that delays restoring the video button state: when executed, it passes the view
 * captured at creation back to the editor view's restore handler.
 */
package me.torrenor.uisdk.activity.view;

import android.view.View;

final class DelayRestoreVideoButtonStateTask implements Runnable {

    private final BaseSendEditorView editorView;

    /**
     * The caller chooses this view when the task is built, and the task forwards it unchanged
     * without checking it for null.
     */
    private final View targetView;

    private DelayRestoreVideoButtonStateTask(BaseSendEditorView editorView, View targetView) {
        this.editorView = editorView;
        this.targetView = targetView;
    }

    private static Runnable get$Lambda(BaseSendEditorView editorView, View targetView) {
        return new DelayRestoreVideoButtonStateTask(editorView, targetView);
    }

    public static Runnable lambdaFactory$(BaseSendEditorView editorView, View targetView) {
        return new DelayRestoreVideoButtonStateTask(editorView, targetView);
    }

    @Override
    public void run() {
        editorView._lambda$delayRestoreVideoButtonState$1(targetView);
    }
}
