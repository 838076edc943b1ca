/*
 * Runnable that calls the editor view's delayToShowEmojiView_ method when it runs, so that call
 * can be posted or scheduled for later, and it carries no data besides the editor reference.
 */
package me.torrenor.uisdk.activity.view;

final class DelayShowEmojiViewTask implements Runnable {

    private final BaseSendEditorView editorView;

    private DelayShowEmojiViewTask(BaseSendEditorView editorView) {
        this.editorView = editorView;
    }

    private static Runnable get$Lambda(BaseSendEditorView editorView) {
        return new DelayShowEmojiViewTask(editorView);
    }

    public static Runnable lambdaFactory$(BaseSendEditorView editorView) {
        return new DelayShowEmojiViewTask(editorView);
    }

    @Override
    public void run() {
        editorView.delayToShowEmojiView_();
    }
}
