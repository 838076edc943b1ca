/*
 * Runnable that calls the editor view's openKeyboard method when executed, so opening the keyboard
 * can be posted or scheduled instead of done at once, and it holds only the editor reference.
 */
package me.torrenor.uisdk.activity.view;

final class OpenKeyboardTask implements Runnable {

    private final BaseSendEditorView editorView;

    private OpenKeyboardTask(BaseSendEditorView editorView) {
        this.editorView = editorView;
    }

    private static Runnable get$Lambda(BaseSendEditorView editorView) {
        return new OpenKeyboardTask(editorView);
    }

    public static Runnable lambdaFactory$(BaseSendEditorView editorView) {
        return new OpenKeyboardTask(editorView);
    }

    @Override
    public void run() {
        editorView.openKeyboard();
    }
}
