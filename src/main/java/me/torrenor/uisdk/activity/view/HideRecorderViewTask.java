/*
 * Runnable that holds only a recorder view and, when run, calls a static method on
 * BaseSendEditorView with that view, so the task needs no editor instance.
 */
package me.torrenor.uisdk.activity.view;

final class HideRecorderViewTask implements Runnable {

    private final VideoAudioRecorderView recorderView;

    private HideRecorderViewTask(VideoAudioRecorderView recorderView) {
        this.recorderView = recorderView;
    }

    private static Runnable get$Lambda(VideoAudioRecorderView recorderView) {
        return new HideRecorderViewTask(recorderView);
    }

    public static Runnable lambdaFactory$(VideoAudioRecorderView recorderView) {
        return new HideRecorderViewTask(recorderView);
    }

    @Override
    public void run() {
        BaseSendEditorView._lambda$showOrHideRecorderView$9(recorderView);
    }
}
