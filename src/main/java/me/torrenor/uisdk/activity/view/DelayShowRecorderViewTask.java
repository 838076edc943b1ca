/*
 * Runnable that, when executed, passes the integer captured at creation to the editor view's
 * delayed recorder-view handler.
 */
package me.torrenor.uisdk.activity.view;

final class DelayShowRecorderViewTask implements Runnable {

    private final BaseSendEditorView editorView;

    /**
     * The task only stores and forwards this value and does not wait on it, so any timing is left
     * to the editor handler or to whoever schedules the task.
     */
    private final int delay;

    private DelayShowRecorderViewTask(BaseSendEditorView editorView, int delay) {
        this.editorView = editorView;
        this.delay = delay;
    }

    private static Runnable get$Lambda(BaseSendEditorView editorView, int delay) {
        return new DelayShowRecorderViewTask(editorView, delay);
    }

    public static Runnable lambdaFactory$(BaseSendEditorView editorView, int delay) {
        return new DelayShowRecorderViewTask(editorView, delay);
    }

    @Override
    public void run() {
        editorView._lambda$delayToShowRecorderView$8(delay);
    }
}
