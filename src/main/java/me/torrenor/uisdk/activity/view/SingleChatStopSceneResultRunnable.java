/*
 * Carries a boolean stop-scene result to SingleChatView.applySingleChatSceneStopResult: the
 * factory fixes the view and the result, and the call happens when the Runnable runs, which may be
 * on another thread.
 */
package me.torrenor.uisdk.activity.view;

/**
 * Runnable that hands a stored stop-scene result to the chat view later.
 */
final /* synthetic */ class SingleChatStopSceneResultRunnable implements Runnable {

    private final SingleChatView chatView;
    /**
     * A primitive copy, so the value is fixed at creation and cannot change before the run.
     */
    private final boolean result;

    private SingleChatStopSceneResultRunnable(SingleChatView chatView, boolean result) {
        this.chatView = chatView;
        this.result = result;
    }

    private static Runnable get$Lambda(SingleChatView chatView, boolean result) {
        return new SingleChatStopSceneResultRunnable(chatView, result);
    }

    public static Runnable lambdaFactory$(SingleChatView chatView, boolean result) {
        // A new object is made on every call, so results posted for true and for false stay
        // separate.
        return new SingleChatStopSceneResultRunnable(chatView, result);
    }

    @Override
    public void run() {
        // The same result is delivered every time this runnable is run.
        this.chatView.applySingleChatSceneStopResult(this.result);
    }
}
