/*
 * Key listener for a monitoring edit text: each key event, with its view and key code, goes to the
 * editor view together with the edit text captured at creation.
 */
package me.torrenor.uisdk.activity.view;

import android.view.KeyEvent;
import android.view.View;

import me.torrenor.mobilecg.views.MonitoringEditText;

final class EditTextKeyListener implements View.OnKeyListener {

    private final BaseSendEditorView editorView;

    private final MonitoringEditText editText;

    private EditTextKeyListener(BaseSendEditorView editorView, MonitoringEditText editText) {
        this.editorView = editorView;
        this.editText = editText;
    }

    private static View.OnKeyListener get$Lambda(BaseSendEditorView editorView, MonitoringEditText editText) {
        return new EditTextKeyListener(editorView, editText);
    }

    public static View.OnKeyListener lambdaFactory$(BaseSendEditorView editorView, MonitoringEditText editText) {
        return new EditTextKeyListener(editorView, editText);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The handler's result is returned unchanged; under View.OnKeyListener, true marks the
        // event as consumed, and false lets the view and other handlers process it.
        return editorView._lambda$initEditText$4(editText, v, keyCode, event);
    }
}
