package me.torrenor.uisdk.activity.view;

/**
 * Runnable that hands a stored stop-scene result to the chat view later.
 */
final /* synthetic */ class SingleChatView$$Lambda$9 implements Runnable {

    private final SingleChatView chatView;
    /**
     * A primitive copy, so the value is fixed at creation and cannot change before the run.
     */
    private final boolean result;

    private SingleChatView$$Lambda$9(SingleChatView chatView, boolean result) {
        this.chatView = chatView;
        this.result = result;
    }

    private static Runnable get$Lambda(SingleChatView chatView, boolean result) {
        return new SingleChatView$$Lambda$9(chatView, result);
    }

    public static Runnable lambdaFactory$(SingleChatView chatView, boolean result) {
        return new SingleChatView$$Lambda$9(chatView, result);
    }

    @Override
    public void run() {
        // The same result is delivered every time this runnable is run.
        this.chatView._lambda$processStopSceneResult$6(this.result);
    }
}
