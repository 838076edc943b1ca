package me.torrenor.uisdk.activity.view;

/**
 * Runnable that stops the scene through the chat view when it is run.
 */
final /* synthetic */ class SingleChatView$$Lambda$8 implements Runnable {

    private final SingleChatView chatView;

    private SingleChatView$$Lambda$8(SingleChatView chatView) {
        this.chatView = chatView;
    }

    private static Runnable get$Lambda(SingleChatView chatView) {
        return new SingleChatView$$Lambda$8(chatView);
    }

    public static Runnable lambdaFactory$(SingleChatView chatView) {
        return new SingleChatView$$Lambda$8(chatView);
    }

    @Override
    public void run() {
        // Takes no arguments, so it acts on whatever scene state the chat view holds at run time.
        this.chatView.stopSceneOnBackground_();
    }
}
