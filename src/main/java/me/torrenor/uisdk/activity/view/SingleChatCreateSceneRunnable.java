/*
 * Wraps SingleChatView.createSceneOnBackground_ as a Runnable, so scene creation can be handed to
 * a thread or queue and started when it runs; each factory call makes a new object.
 */
package me.torrenor.uisdk.activity.view;

/**
 * Runnable that starts scene creation through the chat view when it is run.
 */
final /* synthetic */ class SingleChatCreateSceneRunnable implements Runnable {

    /**
     * The only captured state, and a run uses nothing else.
     */
    private final SingleChatView chatView;

    private SingleChatCreateSceneRunnable(SingleChatView chatView) {
        this.chatView = chatView;
    }

    private static Runnable get$Lambda(SingleChatView chatView) {
        return new SingleChatCreateSceneRunnable(chatView);
    }

    public static Runnable lambdaFactory$(SingleChatView chatView) {
        return new SingleChatCreateSceneRunnable(chatView);
    }

    @Override
    public void run() {
        // Takes no arguments, so any needed state must already be on the chat view when this runs.
        this.chatView.createSceneOnBackground_();
    }
}
