/*
 * Runnable that, when run, passes the string captured at creation to the editor view's
 * show-unsend-message handler.
 */
package me.torrenor.uisdk.activity.view;

final class UnsendMsgTask implements Runnable {

    private final BaseSendEditorView editorView;

    /**
     * The task passes this string on unchanged without checking it, so a null or empty string
     * reaches the handler as it is.
     */
    private final String msg;

    private UnsendMsgTask(BaseSendEditorView editorView, String msg) {
        this.editorView = editorView;
        this.msg = msg;
    }

    private static Runnable get$Lambda(BaseSendEditorView editorView, String msg) {
        return new UnsendMsgTask(editorView, msg);
    }

    public static Runnable lambdaFactory$(BaseSendEditorView editorView, String msg) {
        return new UnsendMsgTask(editorView, msg);
    }

    @Override
    public void run() {
        editorView._lambda$showUnsendMsg$6(msg);
    }
}
