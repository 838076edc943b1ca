/*
 * Runnable that, when run, passes the captured edit text to the editor view's handler for
 * requesting edit focus and setting the selection cursor, so that work can wait until the task is
 * executed.
 */
package me.torrenor.uisdk.activity.view;

import android.widget.EditText;

final class DelayRequestEditFocusTask implements Runnable {

    private final BaseSendEditorView editorView;

    /**
     * The task always targets this field, which is chosen when the task is built and not when it
     * runs.
     */
    private final EditText editText;

    private DelayRequestEditFocusTask(BaseSendEditorView editorView, EditText editText) {
        this.editorView = editorView;
        this.editText = editText;
    }

    private static Runnable get$Lambda(BaseSendEditorView editorView, EditText editText) {
        return new DelayRequestEditFocusTask(editorView, editText);
    }

    public static Runnable lambdaFactory$(BaseSendEditorView editorView, EditText editText) {
        return new DelayRequestEditFocusTask(editorView, editText);
    }

    @Override
    public void run() {
        editorView._lambda$delayToRequestEditFocusAndSetSelectionCursor$2(editText);
    }
}
