/*
 * Runnable that, when run, hands the message captured at creation to the editor view's
 * setMessageExtraResp handler, so that update can wait until the task is executed.
 */
package me.torrenor.uisdk.activity.view;

import me.torrenor.mobilecg.database.entity.DuduMessage;

final class SetMessageExtraRespTask implements Runnable {

    private final BaseSendEditorView editorView;

    /**
     * The message is held by reference, so the handler sees any changes made to it before the task
     * runs.
     */
    private final DuduMessage message;

    private SetMessageExtraRespTask(BaseSendEditorView editorView, DuduMessage message) {
        this.editorView = editorView;
        this.message = message;
    }

    private static Runnable get$Lambda(BaseSendEditorView editorView, DuduMessage message) {
        return new SetMessageExtraRespTask(editorView, message);
    }

    public static Runnable lambdaFactory$(BaseSendEditorView editorView, DuduMessage message) {
        return new SetMessageExtraRespTask(editorView, message);
    }

    @Override
    public void run() {
        editorView._lambda$setMessageExtraResp$7(message);
    }
}
