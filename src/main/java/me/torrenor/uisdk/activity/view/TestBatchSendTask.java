/*
 * Runnable that calls the editor view's testBatchSendMessage_ method when executed, so that batch
 * send can be posted or scheduled to run later, and it carries only the editor reference.
 */
package me.torrenor.uisdk.activity.view;

final class TestBatchSendTask implements Runnable {

    private final BaseSendEditorView editorView;

    private TestBatchSendTask(BaseSendEditorView editorView) {
        this.editorView = editorView;
    }

    private static Runnable get$Lambda(BaseSendEditorView editorView) {
        return new TestBatchSendTask(editorView);
    }

    public static Runnable lambdaFactory$(BaseSendEditorView editorView) {
        return new TestBatchSendTask(editorView);
    }

    @Override
    public void run() {
        editorView.testBatchSendMessage_();
    }
}
