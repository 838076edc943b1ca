/*
 * Runnable that calls the editor view's delayToOpenImageChoose_ method when it runs, so that call
 * can be posted or scheduled for later on whichever thread executes the task.
 */
package me.torrenor.uisdk.activity.view;

final class DelayOpenImageChooseTask implements Runnable {

    private final BaseSendEditorView editorView;

    private DelayOpenImageChooseTask(BaseSendEditorView editorView) {
        this.editorView = editorView;
    }

    private static Runnable get$Lambda(BaseSendEditorView editorView) {
        return new DelayOpenImageChooseTask(editorView);
    }

    public static Runnable lambdaFactory$(BaseSendEditorView editorView) {
        return new DelayOpenImageChooseTask(editorView);
    }

    @Override
    public void run() {
        editorView.delayToOpenImageChoose_();
    }
}
