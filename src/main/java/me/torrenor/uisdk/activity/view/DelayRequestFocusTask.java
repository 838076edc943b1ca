/*
 * Runnable that delays a focus request: when run, it hands the edit text captured at creation to
 * the editor view's focus-request handler.
 */
package me.torrenor.uisdk.activity.view;

import android.widget.EditText;

final class DelayRequestFocusTask implements Runnable {

    private final BaseSendEditorView editorView;

    private final EditText editText;

    private DelayRequestFocusTask(BaseSendEditorView editorView, EditText editText) {
        this.editorView = editorView;
        this.editText = editText;
    }

    private static Runnable get$Lambda(BaseSendEditorView editorView, EditText editText) {
        return new DelayRequestFocusTask(editorView, editText);
    }

    public static Runnable lambdaFactory$(BaseSendEditorView editorView, EditText editText) {
        return new DelayRequestFocusTask(editorView, editText);
    }

    @Override
    public void run() {
        // Running the task more than once repeats the call, since nothing marks it as done.
        editorView._lambda$delayToRequestFocus$3(editText);
    }
}
