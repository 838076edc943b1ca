/*
 * Click listener that hands each click, with the clicked view, to the editor view's audio-or-input
 * button handler, and holds no state beyond the editor reference.
 */
package me.torrenor.uisdk.activity.view;

import android.view.View;

final class AudioOrInputButtonClickListener implements View.OnClickListener {

    private final BaseSendEditorView editorView;

    private AudioOrInputButtonClickListener(BaseSendEditorView editorView) {
        this.editorView = editorView;
    }

    private static View.OnClickListener get$Lambda(BaseSendEditorView editorView) {
        return new AudioOrInputButtonClickListener(editorView);
    }

    public static View.OnClickListener lambdaFactory$(BaseSendEditorView editorView) {
        return new AudioOrInputButtonClickListener(editorView);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on as it is, so the handler decides what to do based on it.
        editorView._lambda$initAudioOrInputButton$0(v);
    }
}
